/*
 * Implements EngineApi on top of the static methods of qwt9ini, keyed by languageAttributes.imeId.
 * initialize must run first: it picks one data file name per language, appends it to both paths
 * and hands them over. Candidate lookup and learning pass through, while composing text,
 * conversion and remaining codes are answered without any engine call. release, setQwerty and
 * setT9 act on qwt9ini directly and are driven by EngineManager.
 */
package app.ime.engine;

import android.util.Log;

import com.belmero.car.imeservice.LanguageManager.LanguageAttributes;

import java.util.Locale;

import kika.qwt9.inputmethod.Resource.qwt9ini;

public class KikaEngine implements EngineApi {
	
	public KikaEngine(){};
	@Override
	public int initialize(LanguageAttributes languageAttributes, String dataDB,
			String userDB) {
		String dbName = "";
		// Each listed imeId maps to its own file name; any other imeId falls to the default
		// branch, which chooses by localeCountry.
		switch (languageAttributes.imeId) {
		case IQQI_IME_Arabic:
			dbName = "/libArabic.so";
			break;
		case IQQI_IME_Spanish_ES:
			dbName = "/libSpanish_ES.so";
			break;
		case IQQI_IME_Chinese_CN:
			dbName = "/libChinese_CN.so";
			break;
		case IQQI_IME_French_FR:
			dbName = "/libFrench_FR.so";
			break;
		case IQQI_IME_Malay:
			dbName = "/libMalay.so";
			break;
		case IQQI_IME_Italian:
			dbName = "/libItalian.so";
			break;
		case IQQI_IME_Persian:
			dbName = "/libPersian.so";
			break;
		case IQQI_IME_Portuguese_PT:
			dbName = "/libPortuguese_PT.so";
			break;
		case IQQI_IME_Russian:
			dbName = "/libRussian.so";
			break;
		case IQQI_IME_Ukrainian:
			dbName = "/libUkrainian.so";
			break;
		case IQQI_IME_Hebrew:
			dbName = "/libHebrew.so";
			break;
		case IQQI_IME_Chinese_TW:
			dbName = "/libChinese_TW.so";
			break;
		case IQQI_IME_Hungarian:
			dbName = "/libHungarian.so";
			break;
		case IQQI_IME_Dutch:
			dbName = "/libDutch.so";
			break;
		case IQQI_IME_Bulgarian:
			dbName = "/libBulgarian.so";
			break;
		case IQQI_IME_Czech:
			dbName = "/libCzech.so";
			break;
		case IQQI_IME_Danish:
			dbName = "/libDanish.so";
			break;
		case IQQI_IME_Greek:
			dbName = "/libGreek.so";
			break;
		case IQQI_IME_Norwegian:
			dbName = "/libNorwegian.so";
			break;
		case IQQI_IME_Polish:
			dbName = "/libPolish.so";
			break;
		case IQQI_IME_Romanian:
			dbName = "/libRomanian.so";
			break;
		case IQQI_IME_Slovak:
			dbName = "/libSlovak.so";
			break;
		case IQQI_IME_German:
			dbName = "/libGerman.so";
			break;
		case IQQI_IME_Croatian:
			dbName = "/libCroatian.so";
			break;
		case IQQI_IME_Serbian:
			dbName = "/libSerbian.so";
			break;
		case IQQI_IME_Thai:
			dbName = "/libThai.so";
			break;
		case IQQI_IME_Indonesian:
			dbName = "/libIndonesian.so";
			break;
		case IQQI_IME_Chinese_HK:
			dbName = "/libChinese_HK.so";
			break;
		case IQQI_IME_Finnish:
			dbName = "/libFinnish.so";
			break;
		case IQQI_IME_Portuguese_BR:
			dbName = "/libPortuguese_BR.so";
			break;
		default:
		    // Only a country of exactly US picks the US English file; any other value, including
		    // an empty one, picks the UK file, and a null country throws here.
		    if (languageAttributes.localeCountry.equals("US")) {
				dbName = "/libEnglish_US.so";
			} else {
				dbName = "/libEnglish_UK.so";
			}
			break;
		}
		// Both paths get the same name, then the user path gets .u before .so, so a data path
		// ending in /libDutch.so pairs with a user path ending in /libDutch.u.so; replace changes
		// every .so in the user path, including any in the prefix.
		dataDB += dbName;
		userDB += dbName;
		userDB = userDB.replace(".so", ".u.so");
		int ret = qwt9ini.initial(languageAttributes.imeId, dataDB, userDB);
		Log.i("KIKA","Lang:" + languageAttributes.imeId + " DB Name:" + dbName + " ret:" + ret);
		return ret;
	}

	@Override
	public int getNextWordCandidates(LanguageAttributes languageAttributes,
			String Language, int iIndex, int queryLen, int queryMode,
			String[] ArrayCandidates, boolean bNewResetMode) {
		// iIndex and bNewResetMode are not passed on.
		return qwt9ini.GetNextWordCandidates(languageAttributes.imeId,
                Language, queryLen, queryMode, ArrayCandidates);
	}

	@Override
	public int getCandidates(LanguageAttributes languageAttributes,
			String queryCode, boolean bReset, int offset, int queryLen,
			int queryMode, String[] pArrCandidate) {
		// The query is lowercased with the US locale, and 0 is passed in place of offset, so the
		// caller's offset has no effect.
		return qwt9ini.GetCandidates(languageAttributes.imeId,
                queryCode.toLowerCase(Locale.US), bReset, 0, queryLen, queryMode, pArrCandidate);
	}

	@Override
	public int learnWord(LanguageAttributes languageAttributes,
			String Language, String word, int maxlength,
			boolean setPriority) {
		// The word is learned with an empty code and fixed flags; Language, maxlength and
		// setPriority are not used, and the engine's result is returned.
		return qwt9ini.IQQI_LearnWordEx(
                languageAttributes.imeId, "", word, false, true);
	}

	@Override
	public String getComposingText(LanguageAttributes languageAttributes,  String pszStrokes ,int nType,boolean isQwerty) {
		// Both branches return the strokes unchanged, so isQwerty and nType have no effect here.
		if(isQwerty)
		{
			return pszStrokes;
		}
		else
		{
			return pszStrokes;
		}
	}

	@Override
	public String convertCt2Cs(String pInput) {
		// No conversion is done; callers always get an empty string.
		return "";
	}
	
	@Override
	public String getRemainsCode(int iNumSet)
	{
		return "";
	}
	
	public void release() {
    	// EngineManager.release calls this and then drops its reference to the instance.
    	qwt9ini.IQQI_Free();
    }
    
    public void setQwerty() {
        qwt9ini.setQwerty();
    }
    
    public void setT9() {
        qwt9ini.setT9();
    }
}
