/*
 * Implements EngineApi by forwarding each call to static methods of two helper classes, most of
 * them keyed by languageAttributes.engineId. initialize sets up both classes, and
 * getNextWordCandidates chooses between them by bNewResetMode. The class holds no state of its
 * own, so release has nothing to free.
 */
package app.ime.engine;

import com.belmero.car.imeservice.LanguageManager.LanguageAttributes;

import iqt.iqqi.inputmethod.Resource.belmero;

import kika.iqqi.inputmethod.Resource.iqqiv3jni;

import java.util.Locale;

public class IqqiEngine implements EngineApi {
	
	@Override
	public int initialize(LanguageAttributes languageAttributes, String dataDB,
			String userDB) {
		// Only the status from this first setup call is returned to the caller.
		int ret = belmero.IQ_Initial_SC(dataDB, userDB, new StringBuffer());
		iqqiv3jni.kika_Initial(userDB);
		return ret;
	}
	
	public void release(){
	}

	@Override
	public int getNextWordCandidates(LanguageAttributes languageAttributes,
			String Language, int iIndex, int queryLen, int queryMode,
			String[] ArrayCandidates, boolean bNewResetMode) {
		// With bNewResetMode set, the first class is used and languageAttributes is not read;
		// otherwise the second class also receives the language name.
		return bNewResetMode ? belmero.IQ_GetNextWordCandidates_SC(iIndex, Language, queryLen, queryMode, ArrayCandidates) 
							 : iqqiv3jni.kika_GetNextWordCandidates(languageAttributes.languageName, Language, iIndex, queryLen, queryMode, ArrayCandidates);
	}

	@Override
	public int getCandidates(LanguageAttributes languageAttributes,
			String queryCode, boolean bReset, int offset, int queryLen,
			int queryMode, String[] pArrCandidate) {
		 return belmero.IQ_GetCandidates_SC(languageAttributes.engineId, queryCode, bReset, offset, queryLen,
                 queryMode, pArrCandidate);
	}

	@Override
	public int learnWord(LanguageAttributes languageAttributes,
			String Language, String word, int maxlength, boolean setPriority) {
		// The code of the selected candidate is fetched first; a result containing _ERROR ends the
		// method before anything is learned, and every path returns 0.
		String data = belmero.IQ_GetSelectedCandidateCode_SC(maxlength);
		if (data.contains("_ERROR")) {
			return 0;
		}
		if (setPriority) {
			belmero.IQ_LearnWord_SC(languageAttributes.engineId, data, word);
		} else if (word.length() > 1) {
			belmero.IQ_LearnWord_SC(languageAttributes.engineId,
					word, word);
		}
		return 0;
	}

	@Override
	public String getComposingText(LanguageAttributes languageAttributes,  String pszStrokes ,int nType,boolean isQwerty) {
		String realStroke;
		// QWERTY strokes are lowercased with the root locale, so the result does not depend on the
		// device language; other strokes pass unchanged, and nType is ignored in favour of a fixed
		// 0.
		if(isQwerty)
		{
			realStroke = pszStrokes.toLowerCase(Locale.ROOT);
			return belmero.IQ_GetComposingText_SC(languageAttributes.engineId,  realStroke, 0);
		}
		else
		{
			return belmero.IQ_GetComposingText_SC(languageAttributes.engineId,  pszStrokes, 0);
		}
	}

	@Override
	public String convertCt2Cs(String pInput) {
		return belmero.IQ_GetCT2CSData_SC(pInput);
	}
	
	@Override
	public String getRemainsCode(int iNumSet)
	{
		return belmero.IQ_GetRemainsCode_SC(iNumSet);
	}
}
