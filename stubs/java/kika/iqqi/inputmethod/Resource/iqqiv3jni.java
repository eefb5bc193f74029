package kika.iqqi.inputmethod.Resource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the next-word part of the native Chinese engine (a native library that can't be had here).
 * kika_Initial() takes the user folder; next words for a language are the "word<TAB>next word<TAB>frequency"
 * lines of lib<language>.u.so in it, most frequent first.
 */
public class iqqiv3jni {

    private static String userDir = "";

    public static int kika_Initial(String dir) {
        userDir = dir;
        return 0;
    }

    public static int kika_GetNextWordCandidates(String language, String word, int index, int queryLen, int max, String[] out) {
        List<String[]> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(userDir + "/lib" + language + ".u.so"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split("\t");
                if (parts.length == 3 && parts[0].equals(word)) found.add(parts);
            }
        } catch (IOException e) {
            return 0;
        }
        found.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        int n = Math.min(Math.min(max, out.length), found.size());
        for (int i = 0; i < n; i++) out[i] = found.get(i)[1];
        return n;
    }
}
