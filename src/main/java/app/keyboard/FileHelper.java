/*
 * Static file helpers: an existence check that answers false for a null path, and a reader that
 * joins a file's lines into one string.
 */
package app.keyboard;

import android.util.Log;

import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileHelper {
    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return true;
        }
    }

    public static String readFileContent(String directory, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(directory + "/" + fileName))) {
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                // Any line containing // is dropped, and kept lines are joined with no separator,
                // so lines "a" and "b" give "ab".
                if (!readLine.contains("//")) {
                    sb.append(readLine);
                }
            }
        } catch (Exception e) {
            // A missing file gives "", and a failure partway returns the lines already read.
            Logger.logException("FileHelper", e);
            Log.i("FileHelper", "Read Exception:" + e);
        }
        return sb.toString();
    }
}
