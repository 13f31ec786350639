package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class StreamUtils
{
    public static final int OUTSIDE_QUOTES = 0;

    /**
     * Split the string by semicolons that are not inside double quotes
     *
     * @param originalString string to split
     * @return trimmed, non-empty parts
     */
    public static List<String> splitSemicolons(String originalString)
    {
        // Example: a;"b;c";;d gives a, "b;c" and d. Quote characters stay in the parts. A null
        // input throws.
        List<String> splittedStrings = new ArrayList<>();

        StringBuilder splittedBuilder = new StringBuilder();

        boolean isInQuotes = false;

        for (int i = 0; i < originalString.length(); i++)
        {
            // toggle quotes state on every quote character
            if (originalString.toCharArray()[i] == '\"')
            {
                // An unmatched quote leaves the rest of the string unsplit.
                isInQuotes = !isInQuotes;
            }

            if (originalString.toCharArray()[i] == ';' && !isInQuotes)
            {
                // Leading or repeated separators add no part, because an empty builder is skipped.
                if (splittedBuilder.length() > 0)
                {
                    splittedStrings.add(splittedBuilder.toString().trim());
                    splittedBuilder = new StringBuilder();
                }
            }
            else
            {
                splittedBuilder.append(originalString.toCharArray()[i]);
            }
        }

        if (splittedBuilder.length() > 0)
        {
            splittedStrings.add(splittedBuilder.toString().trim());
        }

        return splittedStrings;
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        final int BUFFER_SIZE = 1024;
        final byte[] buffer = new byte[BUFFER_SIZE];

        int read;
        try
        {
            // Stops when read returns -1 or 0.
            while ((read = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
        }
        finally
        {
            // Both streams are closed here, also after a failed read or write, so callers cannot
            // reuse them afterwards.
            outputStream.close();
            inputStream.close();
        }
    }
}
