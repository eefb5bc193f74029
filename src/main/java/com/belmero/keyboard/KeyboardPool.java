/*
 * Builds keyboard objects and caches them by layout name. getLanguageKeyboard turns a language id
 * into a first-page layout name, using English QWERTY when the language is disabled in preferences
 * or has no case. It passes that name to getKeyboard, which returns the cached instance or calls
 * createKeyboard. createKeyboard picks the keyboard class and XML layout resource by string
 * comparison, and only non-null results are stored. Entries stay until clearCache, so anything
 * done at creation time, such as reading the password flag or resetting ImeFlags.layoutFlag,
 * happens only when a name is first built.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.util.Log;

import com.belmero.car.imeservice.LanguageManager;
import com.belmero.car.keyboard.R;

import app.attrs.ImeFlags;
import app.keyboard.InputFieldConfig;
import ime.settings.ImePreferences;

import keyboard.layouts.ArabicQwertyKeyboard;
import keyboard.layouts.BihuaKeyboard;
import keyboard.layouts.BulgarianKeyboard;
import keyboard.layouts.CangjieKeyboard;
import keyboard.layouts.CroatianQwertyKeyboard;
import keyboard.layouts.CzechQwertyKeyboard;
import keyboard.layouts.DanishQwertyKeyboard;
import keyboard.layouts.DutchQwertyKeyboard;
import keyboard.layouts.EnglishQwertyKeyboard;
import keyboard.layouts.FinnishQwertyKeyboard;
import keyboard.layouts.FrenchQwertyKeyboard;
import keyboard.layouts.FrenchSwissQwertyKeyboard;
import keyboard.layouts.GermanQwertyKeyboard;
import keyboard.layouts.GreekQwertyKeyboard;
import keyboard.layouts.HebrewKeyboard;
import keyboard.layouts.HungarianKeyboard;
import keyboard.layouts.IndonesianKeyboard;
import keyboard.layouts.ItalianKeyboard;
import keyboard.layouts.JapaneseKeyboard;
import keyboard.layouts.KoreanKeyboard;
import keyboard.layouts.NorwegianKeyboard;
import keyboard.layouts.PersianKeyboard;
import keyboard.layouts.PinyinKeyboard;
import keyboard.layouts.PolishKeyboard;
import keyboard.layouts.PortugueseBrazilKeyboard;
import keyboard.layouts.PortuguesePtKeyboard;
import keyboard.layouts.RomanianQwertyKeyboard;
import keyboard.layouts.RussianQwertyKeyboard;
import keyboard.layouts.SerbianQwertyKeyboard;
import keyboard.layouts.SlovakQwertyKeyboard;
import keyboard.layouts.SpanishQwertyKeyboard;
import keyboard.layouts.SwedishQwertyKeyboard;
import keyboard.layouts.SymbolNumberKeyboard;
import keyboard.layouts.ThaiQwertyKeyboard;
import keyboard.layouts.TurkishQwertyKeyboard;
import keyboard.layouts.UkrainianQwertyKeyboard;
import keyboard.layouts.ZhuyinKeyboard;

import java.util.HashMap;

/**
 * Each pool has its own cache, so two pools built for the same Context create separate keyboard
 * objects for the same layout name.
 */
public class KeyboardPool
{
	/**
	 * Maps a layout name to its built keyboard. Only non-null keyboards are stored, so a null
	 * lookup means the name has not been built since the last clearCache. The field is
	 * package-private, so classes in this package can read or change it directly.
	 */
	HashMap<String, BaseKeyboard> keyboardCache = new HashMap<String, BaseKeyboard>();

	/**
	 * Passed to every keyboard constructor and factory, and used to look up the language name and
	 * preferences.
	 */
	private final Context context;
	
	/**
	 * Builds nothing up front; each keyboard is created lazily on the first getKeyboard call for
	 * its name.
	 */
	public KeyboardPool(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Picks the keyboard class and XML resource by exact, case-sensitive equals on layoutName,
	 * testing the branches top to bottom and returning the first match. It never touches the
	 * cache, so each call builds a new object; getKeyboard stores it. A null layoutName throws
	 * NullPointerException at the first equals, and an unrecognized name returns null after a
	 * warning.
	 */
	private BaseKeyboard createKeyboard(String layoutName)
	{
		// English QWERTY is the only branch whose XML resource depends on the current input field.
		if (layoutName.equals(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME))
        {
            BaseKeyboard keyboard;
            // This flag is read only when the keyboard is first built. getKeyboard then returns
            // the cached object, so moving between password and normal fields keeps the variant
            // created first until clearCache is called.
            if (InputFieldConfig.getInstance().isPassword)
            {
                keyboard = new EnglishQwertyKeyboard(context, R.xml.english_password_kbd_qwerty);
                // Each branch that constructs a keyboard directly records the requested name on
                // it, so the keyboard's layout name equals the key getKeyboard caches it under.
                keyboard.setLayoutName(layoutName);
            }
            else
            {
                keyboard = new EnglishQwertyKeyboard(context, R.xml.english_kbd_qwerty);
                keyboard.setLayoutName(layoutName);
            }
            return keyboard;
        }
        else if (layoutName.equals(EnglishQwertyKeyboard.ENGLISH_UK_NAME))
        {
            // UK English uses the same XML resource as the normal US layout, but its own name
            // makes it a separate cached object.
            BaseKeyboard keyboard = new EnglishQwertyKeyboard(context, R.xml.english_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(ZhuyinKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new ZhuyinKeyboard(context, R.xml.zhuyin_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(PinyinKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new PinyinKeyboard(context, R.xml.pinyin_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(SpanishQwertyKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new SpanishQwertyKeyboard(context, R.xml.spanish_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(FrenchQwertyKeyboard.PAGE1_NAME))
        {
            // This branch clears ImeFlags.layoutFlag before building, as do Arabic and page 1 of
            // German, Swedish, Croatian and Serbian; second pages leave the flag alone. The reset
            // runs only on a cache miss, so returning a cached keyboard later does not clear the
            // flag.
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new FrenchQwertyKeyboard(context, R.xml.french_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(FrenchQwertyKeyboard.PAGE2_NAME))
        {
            // The second page of a two-page language has its own cache entry and its own object of
            // the same class, built from a separate XML resource.
            BaseKeyboard keyboard = new FrenchQwertyKeyboard(context, R.xml.french_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(CzechQwertyKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new CzechQwertyKeyboard(context, R.xml.czech_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(DanishQwertyKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new DanishQwertyKeyboard(context, R.xml.danish_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(ArabicQwertyKeyboard.LAYOUT_NAME))
        {
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new ArabicQwertyKeyboard(context, R.xml.arabic_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(DutchQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new DutchQwertyKeyboard(context, R.xml.dutch_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(DutchQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new DutchQwertyKeyboard(context, R.xml.dutch_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(FinnishQwertyKeyboard.PAGE1_NAME))
        {
            // Finnish has a single branch, keyed by PAGE1_NAME and using one resource; Turkish and
            // Ukrainian follow the same pattern.
            BaseKeyboard keyboard = new FinnishQwertyKeyboard(context, R.xml.finnish_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(GermanQwertyKeyboard.PAGE1_NAME))
        {
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new GermanQwertyKeyboard(context, R.xml.german_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(GermanQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new GermanQwertyKeyboard(context, R.xml.german_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(ItalianKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new ItalianKeyboard(context, R.xml.italian_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(NorwegianKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new NorwegianKeyboard(context, R.xml.norwegian_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(PolishKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new PolishKeyboard(context, R.xml.polish_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(PolishKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new PolishKeyboard(context, R.xml.polish_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(PortugueseBrazilKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new PortugueseBrazilKeyboard(context, R.xml.portuguese_brazil_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(PortuguesePtKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new PortuguesePtKeyboard(context, R.xml.portuguese_pt_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(RussianQwertyKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new RussianQwertyKeyboard(context, R.xml.russian_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(SwedishQwertyKeyboard.PAGE1_NAME))
        {
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new SwedishQwertyKeyboard(context, R.xml.swedish_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(SwedishQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new SwedishQwertyKeyboard(context, R.xml.swedish_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(TurkishQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new TurkishQwertyKeyboard(context, R.xml.turkish_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(HungarianKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new HungarianKeyboard(context, R.xml.hungarian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(HungarianKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new HungarianKeyboard(context, R.xml.hungarian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(RomanianQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new RomanianQwertyKeyboard(context, R.xml.romanian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(RomanianQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new RomanianQwertyKeyboard(context, R.xml.romanian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(SlovakQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new SlovakQwertyKeyboard(context, R.xml.slovak_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(SlovakQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new SlovakQwertyKeyboard(context, R.xml.slovak_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(ThaiQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new ThaiQwertyKeyboard(context, R.xml.thai_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(ThaiQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new ThaiQwertyKeyboard(context, R.xml.thai_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(IndonesianKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new IndonesianKeyboard(context, R.xml.indonesian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(IndonesianKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new IndonesianKeyboard(context, R.xml.indonesian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(CroatianQwertyKeyboard.PAGE1_NAME))
        {
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new CroatianQwertyKeyboard(context, R.xml.croatian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(CroatianQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new CroatianQwertyKeyboard(context, R.xml.croatian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(SerbianQwertyKeyboard.PAGE1_NAME))
        {
            ImeFlags.layoutFlag = false;
            BaseKeyboard keyboard = new SerbianQwertyKeyboard(context, R.xml.serbian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(SerbianQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new SerbianQwertyKeyboard(context, R.xml.serbian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		else if (layoutName.equals(HebrewKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new HebrewKeyboard(context, R.xml.hebrew_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(FrenchSwissQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new FrenchSwissQwertyKeyboard(context, R.xml.french_swiss_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(FrenchSwissQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new FrenchSwissQwertyKeyboard(context, R.xml.french_swiss_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(GreekQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new GreekQwertyKeyboard(context, R.xml.greek_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(GreekQwertyKeyboard.PAGE2_NAME))
        {
            BaseKeyboard keyboard = new GreekQwertyKeyboard(context, R.xml.greek_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(KoreanKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new KoreanKeyboard(context, R.xml.korean_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(KoreanKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new KoreanKeyboard(context, R.xml.korean_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(PersianKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new PersianKeyboard(context, R.xml.persian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(PersianKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new PersianKeyboard(context, R.xml.persian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(BulgarianKeyboard.LAYOUT_PAGE1_NAME))
        {
            BaseKeyboard keyboard = new BulgarianKeyboard(context, R.xml.bulgarian_kbd_qwerty_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(BulgarianKeyboard.LAYOUT_PAGE2_NAME))
        {
            BaseKeyboard keyboard = new BulgarianKeyboard(context, R.xml.bulgarian_kbd_qwerty_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(UkrainianQwertyKeyboard.PAGE1_NAME))
        {
            BaseKeyboard keyboard = new UkrainianQwertyKeyboard(context, R.xml.ukrainian_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(JapaneseKeyboard.LAYOUT_NAME))
        {
            BaseKeyboard keyboard = new JapaneseKeyboard(context, R.xml.japanese_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals(JapaneseKeyboard.LAYOUT_EN_NAME))
        {
            // The English-mode name pairs the JapaneseKeyboard class with the same XML resource
            // the normal English layout uses.
            BaseKeyboard keyboard = new JapaneseKeyboard(context, R.xml.english_kbd_qwerty);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (SymbolNumberKeyboard.isSymbolKeyboard(layoutName))
        {
            // Symbol and number names are recognized by SymbolNumberKeyboard's own predicates
            // instead of equals, and its factory methods build the object; setLayoutName is not
            // called here for them. These checks run after every language branch, so a name
            // matched by an earlier equals never reaches them.
            BaseKeyboard keyboard = SymbolNumberKeyboard.createSymbolKeyboard(context, layoutName);
            return keyboard;
        }
        else if (SymbolNumberKeyboard.isNumberKeyboard(layoutName))
        {
            BaseKeyboard keyboard = SymbolNumberKeyboard.createNumberKeyboard(context, layoutName);
            return keyboard;
        }
        else if (layoutName.equals("PHONE_KBD_PAGE1"))
        {
            // Phone and emoji layouts are matched by literal strings and built as
            // SymbolNumberKeyboard objects from their own XML resources.
            BaseKeyboard keyboard = new SymbolNumberKeyboard(context, R.xml.phone_kbd_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals("EMOJI_KBD_PAGE1"))
        {
            BaseKeyboard keyboard = new SymbolNumberKeyboard(context, R.xml.emoji_kbd_page1);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
        else if (layoutName.equals("PHONE_KBD_PAGE2"))
        {
            BaseKeyboard keyboard = new SymbolNumberKeyboard(context, R.xml.phone_kbd_page2);
            keyboard.setLayoutName(layoutName);
            return keyboard;
        }
		// Reached only when no branch matched. The warning omits the name, and the null return
		// makes getKeyboard fall back to the cached English keyboard.
		Log.w("KeyboardPool", "createKeyboard() failure!");
		return null;
	}
	
	/**
	 * Maps a language id to the name of its first page and fetches it through getKeyboard, so it
	 * shares the same cache and instances.
	 */
	public BaseKeyboard getLanguageKeyboard(int languageId)
	{
		// The enabled check uses the language name resolved from the id, while the switch below
		// uses the Language enum resolved from the same id.
		String languageName = LanguageManager.getLanguageName(context, languageId);
		boolean languageEnabled = (ImePreferences.getInstance(context).isLanguageEnabled(languageName));
		if (!languageEnabled)
		{
			// Checked before the switch, so a disabled language never causes its own keyboard to
			// be built.
			return getKeyboard(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
		}

		LanguageManager.Language language = LanguageManager.Language.fromValue(languageId);
		switch (language)
		{
		case ENGLISH_US:
			return getKeyboard(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
		case ENGLISH_UK:
			return getKeyboard(EnglishQwertyKeyboard.ENGLISH_UK_NAME);
		case CHINESE_SIMP_PINYIN:
			return getKeyboard(PinyinKeyboard.LAYOUT_NAME);
		case CHINESE_TRAD_ZHUYIN:
			return getKeyboard(ZhuyinKeyboard.LAYOUT_NAME);
		case CHINESE_SIMP_BIHUA:
			return getKeyboard(BihuaKeyboard.LAYOUT_NAME);
		case CHINESE_TRAD_WUXIAMI:
			// This layout name is given as a string literal instead of a class constant.
			return getKeyboard("WUXIAMI_QWERTY");
		case SPANISH_ES:
			return getKeyboard(SpanishQwertyKeyboard.LAYOUT_NAME);
		case CHINESE_TRAD_CANGJIE:
			return getKeyboard(CangjieKeyboard.LAYOUT_NAME);
		case JAPANESE:
			return getKeyboard(JapaneseKeyboard.LAYOUT_NAME);
		case KOREAN:
			// Two-page languages always start on page 1 here; page 2 is reached only by calling
			// getKeyboard with the page 2 name.
			return getKeyboard(KoreanKeyboard.LAYOUT_PAGE1_NAME);
		case FRENCH:
			return getKeyboard(FrenchQwertyKeyboard.PAGE1_NAME);
		case CZECH:
			return getKeyboard(CzechQwertyKeyboard.LAYOUT_NAME);
		case DANISH:
			return getKeyboard(DanishQwertyKeyboard.LAYOUT_NAME);
		case ARABIC:
            return getKeyboard(ArabicQwertyKeyboard.LAYOUT_NAME);
		case DUTCH:
            return getKeyboard(DutchQwertyKeyboard.PAGE1_NAME);
		case FINNISH:
            return getKeyboard(FinnishQwertyKeyboard.PAGE1_NAME);
		case GERMAN:
            return getKeyboard(GermanQwertyKeyboard.PAGE1_NAME);
		case ITALIAN:
            return getKeyboard(ItalianKeyboard.LAYOUT_NAME);
		case NORWEGIAN:
            return getKeyboard(NorwegianKeyboard.LAYOUT_NAME);
		case PERSIAN:
            return getKeyboard(PersianKeyboard.LAYOUT_PAGE1_NAME);
		case POLISH:
            return getKeyboard(PolishKeyboard.LAYOUT_PAGE1_NAME);
		case PORTUGUESE_BR:
            return getKeyboard(PortugueseBrazilKeyboard.LAYOUT_NAME);
		case PORTUGUESE_PT:
            return getKeyboard(PortuguesePtKeyboard.LAYOUT_NAME);
		case RUSSIAN:
            return getKeyboard(RussianQwertyKeyboard.LAYOUT_NAME);
		case UKRAINIAN:
            return getKeyboard(UkrainianQwertyKeyboard.PAGE1_NAME);
		case SWEDISH:
            return getKeyboard(SwedishQwertyKeyboard.PAGE1_NAME);
		case TURKISH:
            return getKeyboard(TurkishQwertyKeyboard.PAGE1_NAME);
		case FRENCH_SWISS:
            return getKeyboard(FrenchSwissQwertyKeyboard.PAGE1_NAME);
		case HUNGARIAN:
            return getKeyboard(HungarianKeyboard.LAYOUT_PAGE1_NAME);
		case BULGARIAN:
            return getKeyboard(BulgarianKeyboard.LAYOUT_NAME);
		case GREEK:
            return getKeyboard(GreekQwertyKeyboard.PAGE1_NAME);
		case ROMANIAN:
            return getKeyboard(RomanianQwertyKeyboard.PAGE1_NAME);
		case SLOVAK:
            return getKeyboard(SlovakQwertyKeyboard.PAGE1_NAME);
		case THAI:
            return getKeyboard(ThaiQwertyKeyboard.PAGE1_NAME);
		case INDONESIAN:
            return getKeyboard(IndonesianKeyboard.LAYOUT_PAGE1_NAME);
		case CROATIAN:
            return getKeyboard(CroatianQwertyKeyboard.PAGE1_NAME);
		case SERBIAN:
            return getKeyboard(SerbianQwertyKeyboard.PAGE1_NAME);
		case HEBREW:
            return getKeyboard(HebrewKeyboard.LAYOUT_NAME);

		// Any enum value without a case above falls back to English QWERTY.
		default:
			return getKeyboard(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
		}
	}
	
	/**
	 * Returns the cached keyboard for layoutName, building and caching it on the first request.
	 * The object is shared: every caller asking for the same name gets the same instance until
	 * clearCache, so changes made to it are seen by all of them.
	 */
	public BaseKeyboard getKeyboard(String layoutName)
	{
		// HashMap accepts a null key here, so a null name misses the cache and then fails inside
		// createKeyboard.
		if (keyboardCache.get(layoutName) != null)
		{
			return keyboardCache.get(layoutName);
		}
		else
		{
			// On a cache miss, createKeyboard builds a fresh object, which for some layouts also
			// clears ImeFlags.layoutFlag.
			BaseKeyboard keyboard = createKeyboard(layoutName);
			if (keyboard != null)
			{
				// Only successful builds are cached, so an unknown name goes through
				// createKeyboard, and logs its warning, again on every call.
				cacheKeyboard(layoutName, keyboard);
			}
			else
			{
				// Unknown layout: fall back to the cached English keyboard, if any
				keyboard = keyboardCache.get(EnglishQwertyKeyboard.ENGLISH_QWERTY_NAME);
			}
			// Can be null when the name is unknown and no English QWERTY keyboard has been built
			// since the last clearCache; the fallback does not build English itself.
			return keyboard;
		}
	}
	
	/**
	 * The only write into the cache. It would replace an existing entry, but getKeyboard calls it
	 * only after a miss.
	 */
	private void cacheKeyboard(String layoutName, BaseKeyboard keyboard)
	{
		keyboardCache.put(layoutName, keyboard);
	}
	
	/**
	 * Builds the current language's keyboard if the cache does not hold it yet.
	 */
	public void loadKeyboards() {
		// The result is discarded. The call is made only to build and cache the keyboard for
		// ImeFlags.languageValue, or English QWERTY when that language is disabled or has no case.
		getLanguageKeyboard(ImeFlags.languageValue);
	}

	/**
	 * Drops every cached keyboard, so the next getKeyboard for each name builds a new object,
	 * reading the password flag again and repeating any ImeFlags.layoutFlag reset. Until English
	 * is rebuilt, unknown names return null.
	 */
	public void clearCache()
	{
		keyboardCache.clear();
	}
}
