/*
 * Processor count reported by the JVM, read once when the class initializes.
 */
package app.coroutines;

public final class ProcessorInfo
{
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
}
