package app.listeners;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the cached media files in Statics.TMP_DIR: AsyncImageLoader names them by a random UUID
 * without hyphens (32 hex digits). Everything else in the folder is left alone.
 */
public final class TmpFileFilter implements FileFilter {
    public static final TmpFileFilter INSTANCE = new TmpFileFilter();

    @Override
    public boolean accept(final File file) {
        return file.isFile() && file.getName().matches("[0-9a-f]{32}");
    }
}
