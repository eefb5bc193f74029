/*
 * Common contract for the two engine classes below, so EngineManager can switch between them and
 * callers use one type for setup, candidate lookup, word learning and text conversion.
 */
package app.ime.engine;

import com.belmero.car.imeservice.LanguageManager.LanguageAttributes;

public interface EngineApi {
	/**
	 * Returns an int status from the engine's setup; KikaEngine treats dataDB and userDB as path
	 * prefixes and appends a file name to each.
	 */
	public int initialize(LanguageAttributes languageAttributes,
			String dataDB, String userDB);
	public int getNextWordCandidates(LanguageAttributes languageAttributes, String Language, int iIndex, 
				int queryLen, int queryMode, String[] ArrayCandidates, boolean bNewResetMode);
	public int getCandidates(LanguageAttributes languageAttributes, String queryCode, boolean bReset, 
			int offset, int queryLen, int queryMode, String[] pArrCandidate);
	public int learnWord(LanguageAttributes languageAttributes, String Language, String word, 
		int maxlength, boolean setPriority);
	public String getComposingText(LanguageAttributes languageAttributes,  String pszSelectedCandidate ,int nLength, boolean isQWERTY);
	public String convertCt2Cs(String pInput);
	public String getRemainsCode(int iNumSet);
}
