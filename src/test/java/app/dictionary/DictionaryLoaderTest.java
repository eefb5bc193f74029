/*
 * Robolectric tests for DictionaryLoader. Each test initializes the engine manager, applies a
 * language, runs the loader, then reads the engine's candidates for a typed prefix. The first test
 * checks the English word list through KIKA and the pinyin table through IQQI. The second checks
 * that a word learned before the loader runs again is still offered afterwards.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmero.car.imeservice.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.ime.engine.EngineManager;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * getCandidates fills a 50-slot array and returns the count; subList drops the unused null
     * slots.
     */
    private List<String> candidates(String engine, String code) {
        String[] out = new String[50];
        int count = EngineManager.select(engine).getCandidates(LanguageManager.usingLanguageAttributes, code, false, 0, 0, 50, out);
        return Arrays.asList(out).subList(0, count);
    }

    @Test
    public void loadsTheEnglishWordListAndThePinyinTable() {
        EngineManager.initialize(true);
        LanguageManager.applyLanguageAttributes(context, LanguageManager.Language.ENGLISH_US);
        // The test treats a return of 0 as a successful load.
        assertEquals(0, new DictionaryLoader().initialize(context));
        List<String> english = candidates("KIKA", "hel");
        // The typed prefix itself comes first, then "help".
        assertEquals(Arrays.asList("hel", "help"), english.subList(0, 2));
        assertTrue(english.stream().allMatch(word -> word.startsWith("hel")));

        LanguageManager.applyLanguageAttributes(context, LanguageManager.Language.CHINESE_SIMP_PINYIN);
        assertEquals(0, new DictionaryLoader().initialize(context));
        List<String> chinese = candidates("IQQI", "ni");
        assertEquals("你", chinese.get(0));
        assertTrue(chinese.contains("你好"));
    }

    @Test
    public void learnedWordsAreKeptForTheNextStart() {
        EngineManager.initialize(true);
        LanguageManager.applyLanguageAttributes(context, LanguageManager.Language.ENGLISH_US);
        new DictionaryLoader().initialize(context);
        EngineManager.select("KIKA").learnWord(LanguageManager.usingLanguageAttributes, "helios", "helios", 0, false);
        // Running the loader a second time stands in for the next start of the keyboard.
        new DictionaryLoader().initialize(context);
        assertTrue(candidates("KIKA", "hel").contains("helios"));
    }
}
