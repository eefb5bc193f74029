/*
 * Keeps one decoding session. search takes the typed letters, split cuts them into syllables, and
 * findCandidates asks the IQQI engine for words over the syllables not yet fixed. choose fixes the
 * syllables a picked word covers and appends that word to fixedText; undoChoice reverses the
 * latest pick, and search and deleteSearch undo picks whose syllables no longer fit. All lists are
 * mutable fields shared between calls, so callers read results through the getters after each
 * search, delete or pick. Next-word predictions are a separate list, filled by getPredictionCount.
 */
package com.android.inputmethod.pinyin;

import com.belmero.car.imeservice.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ime.engine.EngineManager;

/**
 * Splits the typed letters into pinyin syllables and finds the Chinese words for them in the IQQI engine that the
 * app has initialised, for the language in use (pinyin or zhuyin). Chosen words fix their syllables from the left
 * until the whole input is fixed.
 */
public class PinyinDecoder {

    private static final PinyinDecoder instance = new PinyinDecoder();
    /**
     * The empty initial lets a bare final such as "ang" count as a syllable.
     */
    private static final String[] INITIALS = {"", "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x",
            "zh", "ch", "sh", "r", "z", "c", "s", "y", "w"};
    private static final String[] FINALS = {"a", "o", "e", "i", "u", "v", "ai", "ei", "ui", "ao", "ou", "iu", "ie", "ve",
            "er", "an", "en", "in", "un", "vn", "ang", "eng", "ing", "ong", "ia", "iao", "ian", "iang", "iong", "ua",
            "uo", "uai", "uan", "uang", "ue"};
    /**
     * Every initial joined to every final, plus the five syllabic nasals; the product also admits
     * combinations such as "bve".
     */
    private static final Set<String> SYLLABLES = new HashSet<>();
    /**
     * Initials alone, which split accepts only at the end of the input or before a non-letter.
     */
    private static final Set<String> PARTIALS = new HashSet<>(Arrays.asList(INITIALS));

    static {
        for (String initial : INITIALS) {
            for (String fin : FINALS) {
                SYLLABLES.add(initial + fin);
            }
        }
        SYLLABLES.addAll(Arrays.asList("m", "n", "ng", "hm", "hng"));
    }

    private boolean initialized;
    /**
     * Stored and reported only; split treats digits as separators whether or not this is set.
     */
    private boolean toneInput;
    private String pinyin = "";
    /** Start of each syllable in pinyin, and its end at the last place. */
    private final List<Integer> starts = new ArrayList<>();
    /**
     * Parallel to starts: syllable i begins at starts[i], and starts[i+1] is where the next one
     * begins, past any apostrophes or digits.
     */
    private final List<String> syllables = new ArrayList<>();
    private final StringBuilder fixedText = new StringBuilder();
    /** Syllables fixed by each choice, in order. */
    private final List<Integer> choices = new ArrayList<>();
    /**
     * The word of each entry in choices, so undoChoice knows how many characters to cut from
     * fixedText.
     */
    private final List<String> choiceWords = new ArrayList<>();
    private final List<String> candidates = new ArrayList<>();
    private final List<String> predictions = new ArrayList<>();

    public static PinyinDecoder getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isToneInputEnabled() {
        return toneInput;
    }

    public void initialize(String sysDir, String userDir, boolean toneInput) {
        this.toneInput = toneInput;
        // Reflects whether the IQQI engine exists at this call; later changes to the engine are
        // not tracked.
        initialized = EngineManager.getIqqiEngine() != null;
    }

    public void flushCache() {
        predictions.clear();
    }

    public void resetSearch() {
        pinyin = "";
        starts.clear();
        syllables.clear();
        fixedText.setLength(0);
        choices.clear();
        choiceWords.clear();
        candidates.clear();
    }

    public int search(byte[] keys, int len) {
        String input = new String(keys, 0, len);
        // Input that does not extend the previous pinyin starts a new session and drops all picks,
        // while typing more letters keeps them: after "ni" with one pick, "nih" keeps it and "na"
        // drops it.
        if (!input.startsWith(pinyin) || input.length() < pinyin.length()) {
            resetSearch();
        }
        pinyin = input;
        split();
        // A longer input can split differently, so picks that cover more syllables than now exist
        // are undone, latest first.
        while (fixedSyllables() > syllables.size()) {
            undoChoice();
        }
        return findCandidates();
    }

    /**
     * With isSegment, pos is a fixed syllable: its choice and the later ones are undone. Otherwise the letter at pos
     * is deleted and the choices that reach it are undone.
     */
    public int deleteSearch(int pos, boolean isSegment, boolean clearFixed) {
        if (isSegment) {
            // Picks are undone whole: with picks of 2 and then 1 syllables and pos 1, both go,
            // leaving none fixed.
            while (fixedSyllables() > pos) {
                undoChoice();
            }
            return findCandidates();
        }
        // An out-of-range pos leaves everything as it was and reports the current count.
        if (pos < 0 || pos >= pinyin.length()) {
            return candidates.size();
        }
        pinyin = pinyin.substring(0, pos) + pinyin.substring(pos + 1);
        split();
        // The size test runs first so that starts.get stays in range. Take "nihao" with ni fixed
        // (starts 0, 2, 5): deleting at 4 gives "niha", the next syllable starts at 2, not past 4,
        // so the pick stays. Deleting at 0 gives "ihao" with starts 0, 1, 4, and 1 > 0 undoes the
        // pick.
        while (fixedSyllables() > syllables.size() || (fixedSyllables() > 0 && starts.get(fixedSyllables()) > pos)) {
            undoChoice();
        }
        return findCandidates();
    }

    public int choose(int index) {
        if (index < 0 || index >= candidates.size()) {
            return candidates.size();
        }
        String word = candidates.get(index);
        // A word fixes one syllable per character, capped at those left; the sentence at index 0
        // covers all of them, so picking it completes the input.
        int taken = Math.min(word.length(), syllables.size() - fixedSyllables());
        choices.add(taken);
        choiceWords.add(word);
        fixedText.append(word);
        return findCandidates();
    }

    public int cancelLastChoice() {
        if (choices.isEmpty()) {
            return 0;
        }
        undoChoice();
        return findCandidates();
    }

    private void undoChoice() {
        int last = choices.size() - 1;
        // Needs at least one pick; it cuts the last word's length off fixedText.
        fixedText.setLength(fixedText.length() - choiceWords.get(last).length());
        choices.remove(last);
        choiceWords.remove(last);
    }

    private int fixedSyllables() {
        // Summed again on each call rather than cached, so it always agrees with choices.
        int n = 0;
        for (int c : choices) {
            n += c;
        }
        return n;
    }

    /** Splits pinyin into the longest syllables from the left; a lone initial at the end of a syllable is one too. */
    private void split() {
        starts.clear();
        syllables.clear();
        int i = 0;
        while (i < pinyin.length()) {
            char c = pinyin.charAt(i);
            // Apostrophes and tone digits separate syllables: they are skipped and the pending
            // start moves past them, so "xia'n" gives starts 0, 4, 5.
            if (c == '\'' || Character.isDigit(c)) {
                i++;
                if (!syllables.isEmpty()) {
                    starts.set(starts.size() - 1, i);
                }
                continue;
            }
            int end = i;
            // The longest piece of at most six letters is tried first, so "zhongguo" splits as
            // zhong, then guo.
            for (int j = Math.min(pinyin.length(), i + 6); j > i; j--) {
                String part = pinyin.substring(i, j);
                // A lone initial counts only before the end or a non-letter, so "zhx" decodes
                // nothing: neither "zh" nor "z" is followed by one.
                if (SYLLABLES.contains(part) || ((j == pinyin.length() || !Character.isLetter(pinyin.charAt(j))) && PARTIALS.contains(part))) {
                    end = j;
                    break;
                }
            }
            // A character that starts no syllable stops decoding; the rest stays in pinyin but
            // outside the decoded length, so in "ni-hao" only "ni" is decoded.
            if (end == i) {
                break;
            }
            // The first syllable's start is added once; each later start is the previous end.
            if (starts.isEmpty()) {
                starts.add(i);
            }
            syllables.add(pinyin.substring(i, end));
            starts.add(end);
            i = end;
        }
        // Keeps getPinyinLength(true) and getSpellingStarts valid when nothing was decoded.
        if (starts.isEmpty()) {
            starts.add(0);
        }
    }

    /** The engine's words for the syllables from..to, of as many characters as syllables. */
    private List<String> words(int from, int to) {
        // Syllables are joined without separators for the engine.
        StringBuilder code = new StringBuilder();
        for (int i = from; i < to; i++) {
            code.append(syllables.get(i));
        }
        String[] out = new String[50];
        int count = EngineManager.getIqqiEngine().getCandidates(LanguageManager.usingLanguageAttributes, code.toString(),
                false, 0, 0, out.length, out);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Only words with exactly one character per syllable are kept, so each word's length
            // tells choose how many syllables it fixes.
            if (out[i] != null && out[i].length() == to - from) {
                found.add(out[i]);
            }
        }
        return found;
    }

    private int findCandidates() {
        candidates.clear();
        int from = fixedSyllables();
        if (from >= syllables.size()) {
            // With all syllables fixed there is a single empty candidate, so getCandidate(0)
            // returns just fixedText.
            candidates.add("");
            return candidates.size();
        }
        // The whole sentence, when each of its parts has a word: one character per syllable.
        StringBuilder sentence = new StringBuilder();
        // Greedy from the left: the longest span that has a word supplies its first word, and if
        // some single syllable has none the sentence is dropped. With no word for ni hao ma as a
        // whole but words for ni hao and for ma, the sentence is those two words joined.
        for (int at = from; at < syllables.size() && sentence != null; ) {
            int k = syllables.size() - at;
            List<String> best = words(at, at + k);
            while (best.isEmpty() && k > 1) {
                best = words(at, at + --k);
            }
            sentence = best.isEmpty() ? null : sentence.append(best.get(0));
            at += k;
        }
        // The set is ordered, so the sentence comes first and a word a later span repeats is
        // listed once.
        Set<String> list = new LinkedHashSet<>();
        if (sentence != null) {
            list.add(sentence.toString());
        }
        // Then come all words for spans that start at the first unfixed syllable, longest span
        // first.
        for (int k = syllables.size() - from; k > 0; k--) {
            list.addAll(words(from, from + k));
        }
        candidates.addAll(list);
        return candidates.size();
    }

    /** The typed pinyin; with true, only its part that was split into syllables. */
    public String getPinyinString(boolean decodedOnly) {
        return decodedOnly ? pinyin.substring(0, getPinyinLength(true)) : pinyin;
    }

    public int getPinyinLength(boolean decodedOnly) {
        // The decoded length is the last start, which split moves past trailing separators.
        return decodedOnly ? starts.get(starts.size() - 1) : pinyin.length();
    }

    /** [0] the number of syllables, then where each starts, then where the last ends. */
    public int[] getSpellingStarts() {
        // "zhongguo" gives 2, 0, 5, 8; input with nothing decoded gives 0, 0.
        int[] result = new int[syllables.size() + 2];
        result[0] = syllables.size();
        for (int i = 0; i < starts.size() && i + 1 < result.length; i++) {
            result[i + 1] = starts.get(i);
        }
        return result;
    }

    /** Index 0 is the whole sentence: the fixed text and the best words for the rest. */
    public String getCandidate(int index) {
        // Entry 0 gets fixedText in front of it whichever word it is; other entries come alone,
        // and an index past the end gives an empty string.
        return index < candidates.size() ? (index == 0 ? fixedText + candidates.get(0) : candidates.get(index)) : "";
    }

    public int getFixedLength() {
        return fixedText.length();
    }

    public List<String> getCandidates(int start, int count, int fixedLength) {
        // Clamped to the list and copied, so a later clear of candidates leaves the caller's list
        // intact.
        return new ArrayList<>(candidates.subList(Math.min(start, candidates.size()), Math.min(start + count, candidates.size())));
    }

    /** Words that follow the history (at most its last 16 characters); its last character if none follow it all. */
    public int getPredictionCount(String history) {
        predictions.clear();
        // Tries the whole history, then only its last character, stopping at the first that yields
        // words; each query returns at most 10.
        for (String head : new String[] {history, history.isEmpty() ? "" : history.substring(history.length() - 1)}) {
            String[] out = new String[10];
            int count = EngineManager.getIqqiEngine().getNextWordCandidates(LanguageManager.usingLanguageAttributes, head,
                    LanguageManager.usingLanguageAttributes.engineId, 0, out.length, out, true);
            for (int i = 0; i < count; i++) {
                if (out[i] != null) {
                    predictions.add(out[i]);
                }
            }
            if (!predictions.isEmpty()) {
                break;
            }
        }
        return predictions.size();
    }

    public List<String> getPredictions(int start, int count) {
        // Clamped and copied in the same way as getCandidates.
        return new ArrayList<>(predictions.subList(Math.min(start, predictions.size()), Math.min(start + count, predictions.size())));
    }
}
