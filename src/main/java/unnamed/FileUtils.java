/*
 * Opens the file and hands the stream to StreamUtils.readString, which reads it and returns the
 * text.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a whole file as text; a missing file throws FileNotFoundException.
 */
public class FileUtils {

    public static String readFileContent(File file) throws IOException {
        return StreamUtils.readString(new FileInputStream(file));
    }
}
