package kika.qwt9.inputmethod.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the word-prediction engine of the Latin and other alphabetic languages (a native library that
 * can't be had here). initial() reads a language's word list: one "word<TAB>frequency" line per word and
 * "word<TAB>next word<TAB>frequency" lines for words that follow a word. Learned words are kept in the
 * user file in the same form.
 */
public class qwt9ini {

    public enum IQQI_IME_ID {
        IQQI_IME_Arabic, IQQI_IME_Bulgarian, IQQI_IME_Chinese_CN, IQQI_IME_Chinese_HK, IQQI_IME_Chinese_TW,
        IQQI_IME_Croatian, IQQI_IME_Czech, IQQI_IME_Danish, IQQI_IME_Dutch, IQQI_IME_English_US,
        IQQI_IME_Finnish, IQQI_IME_French_FR, IQQI_IME_German, IQQI_IME_Greek, IQQI_IME_Hebrew,
        IQQI_IME_Hungarian, IQQI_IME_Indonesian, IQQI_IME_Italian, IQQI_IME_Japanese_Kana, IQQI_IME_Korean,
        IQQI_IME_Malay, IQQI_IME_Norwegian, IQQI_IME_Persian, IQQI_IME_Polish, IQQI_IME_Portuguese_BR,
        IQQI_IME_Portuguese_PT, IQQI_IME_Romanian, IQQI_IME_Russian, IQQI_IME_Serbian, IQQI_IME_Slovak,
        IQQI_IME_Spanish_ES, IQQI_IME_Swedish, IQQI_IME_Thai, IQQI_IME_Turkish, IQQI_IME_Ukrainian
    }

    private static final String KEYPAD = "22233344455566677778889999";
    private static final Map<IQQI_IME_ID, Map<String, Integer>> words = new HashMap<>();
    private static final Map<IQQI_IME_ID, Map<String, Map<String, Integer>>> nextWords = new HashMap<>();
    private static final Map<IQQI_IME_ID, String> userFiles = new HashMap<>();
    private static boolean t9;

    public static int initial(IQQI_IME_ID id, String dataPath, String userPath) {
        Map<String, Integer> list = new HashMap<>();
        Map<String, Map<String, Integer>> next = new HashMap<>();
        words.put(id, list);
        nextWords.put(id, next);
        userFiles.put(id, userPath);
        int read = read(dataPath, list, next);
        read(userPath, list, next);
        return read < 0 ? -1 : 0;
    }

    private static int read(String path, Map<String, Integer> list, Map<String, Map<String, Integer>> next) {
        if (!new File(path).exists()) return -1;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.trim().split("\t");
                if (parts.length == 2) {
                    list.merge(parts[0], Integer.parseInt(parts[1]), Math::max);
                } else if (parts.length == 3) {
                    next.computeIfAbsent(parts[0].toLowerCase(), k -> new HashMap<>()).merge(parts[1], Integer.parseInt(parts[2]), Math::max);
                }
            }
            return 0;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static String keypadCode(String word) {
        StringBuilder code = new StringBuilder();
        for (char c : word.toLowerCase().toCharArray()) {
            code.append(c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : c);
        }
        return code.toString();
    }

    private static int fill(Map<String, Integer> found, int max, String[] out) {
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(found.entrySet());
        sorted.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        int n = Math.min(Math.min(max, out.length), sorted.size());
        for (int i = 0; i < n; i++) {
            out[i] = sorted.get(i).getKey();
        }
        return n;
    }

    public static int GetCandidates(IQQI_IME_ID id, String code, boolean reset, int offset, int queryLen, int max, String[] out) {
        Map<String, Integer> list = words.get(id);
        if (list == null || code.isEmpty()) return 0;
        Map<String, Integer> found = new HashMap<>();
        for (Map.Entry<String, Integer> word : list.entrySet()) {
            String key = t9 ? keypadCode(word.getKey()) : word.getKey().toLowerCase();
            if (key.startsWith(code) && !key.equals(code)) found.put(word.getKey(), word.getValue());
        }
        // The first candidate is the typed code itself, then the words that start with it.
        out[0] = code;
        String[] words = new String[out.length - 1];
        int count = fill(found, Math.min(max, out.length) - 1, words);
        System.arraycopy(words, 0, out, 1, count);
        return count + 1;
    }

    public static int GetNextWordCandidates(IQQI_IME_ID id, String word, int offset, int max, String[] out) {
        Map<String, Map<String, Integer>> next = nextWords.get(id);
        if (next == null || !next.containsKey(word.toLowerCase())) return 0;
        return fill(next.get(word.toLowerCase()), max, out);
    }

    public static int IQQI_LearnWordEx(IQQI_IME_ID id, String code, String word, boolean remove, boolean add) {
        Map<String, Integer> list = words.get(id);
        if (list == null || word.isEmpty()) return -1;
        list.merge(word, 1, Integer::sum);
        try (FileWriter out = new FileWriter(userFiles.get(id), true)) {
            out.write(word + "\t" + list.get(word) + "\n");
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    public static void IQQI_Free() {
        words.clear();
        nextWords.clear();
    }

    public static void setQwerty() {
        t9 = false;
    }

    public static void setT9() {
        t9 = true;
    }
}
