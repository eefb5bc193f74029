/*
 * Java front end to a native library that is loaded once, when the class initializes; most members
 * are bare native declarations. The two candidate lookups each allocate maxsize empty
 * CandidatesInfo slots and let native code fill them. They then copy each non-empty candidate into
 * the caller's String array at its own index, and append it to the shared static WordData list.
 * getWordData_isUserData reads that list, so its answers describe whichever lookup ran last.
 */
package iqt.iqqi.inputmethod.Resource;

import java.util.ArrayList;

public class belmero
{
	private static final String TAG = "===" + belmero.class.getSimpleName();
	// Non-empty candidates of the last lookup, in result order
	public static ArrayList<CandidatesInfo> WordData = new ArrayList<CandidatesInfo>();
	
	static {
		// Loading here binds every native method below before its first call; if the library
		// cannot be loaded, class initialization fails.
		System.loadLibrary("IQQI-jni-Resource");
	}
	
	/**
	 * Returns the native count, not the number of non-empty candidates. For example, a count of 3
	 * with slot 1 empty writes strResult[0] and strResult[2], leaves strResult[1] as it was, and
	 * puts two entries in WordData.
	 */
	public static int IQ_GetCandidates_SC(
			int input_type, 
			String strKey_SC, 
			boolean fuzzy_pinyin_enable, 
			int eLetterasewayOption, 
			int start_pos, 
			int maxsize, 
			String[] strResult)
	{
		int nRetValue = 0;
		CandidatesInfo[] WordsTemp = new CandidatesInfo[maxsize] ;
		
		// Each slot starts as a fresh CandidatesInfo with an empty mCandidate, so a slot the
		// native side leaves untouched reads as empty rather than null.
		for(int i = 0; i < maxsize; i++) {
			WordsTemp[i] = new CandidatesInfo();
		}
		nRetValue = IQ_GetCandidatesInfo_SC(input_type, strKey_SC, fuzzy_pinyin_enable, eLetterasewayOption, start_pos, maxsize, WordsTemp);
		
		// Cleared only after the native call returns, so the list holds just this lookup's
		// results.
		WordData.clear();
		for(int i = 0; i < nRetValue; i++)
		{
			// Empty slots are skipped, so WordData positions shift left past them while strResult
			// keeps the native slot index.
			if(WordsTemp[i].mCandidate.length() <= 0)
				continue;
			
			strResult[i] = WordsTemp[i].mCandidate;
			WordData.add(WordsTemp[i]);
		}		
		return nRetValue;
	}
		
	private native static int IQ_GetCandidatesInfo_SC(
			int input_type, 
			String strKey_SC, 
			boolean fuzzy_pinyin_enable, 
			int eLetterasewayOption, 
			int start_pos, 
			int maxsize, 
			CandidatesInfo[] WordsTemp);
	
	/**
	 * Follows the same allocate, fill, filter and copy steps as IQ_GetCandidates_SC, but calls the
	 * next-word native lookup keyed by au8NextHead, and it also replaces WordData.
	 */
	public static int IQ_GetNextWordCandidates_SC(
			int eLetterasewayOption, 
			String au8NextHead, 
			int nCandidatesStartindex,
			int max_candidatessize, 
			String[] result)
	{
		int nRetValue = 0;
		CandidatesInfo[] WordsTemp = new CandidatesInfo[max_candidatessize] ;
		
		for(int i = 0; i < max_candidatessize; i++) {
			WordsTemp[i] = new CandidatesInfo();
		}
		nRetValue = IQ_GetNextWordCandidatesInfo_SC(eLetterasewayOption, au8NextHead, nCandidatesStartindex, max_candidatessize, WordsTemp);
		
		WordData.clear();
		for(int i = 0; i < nRetValue; i++)
		{
			if(WordsTemp[i].mCandidate.length() <= 0)
				continue;
			
			result[i] = WordsTemp[i].mCandidate;
			WordData.add(WordsTemp[i]);
		}		
		return nRetValue;
	}
		
	private native static int IQ_GetNextWordCandidatesInfo_SC(
			int eLetterasewayOption, 
			String au8NextHead, 
			int nCandidatesStartindex,
			int max_candidatessize, 
			CandidatesInfo[] WordsTemp);
	
	
	/**
	 * index counts entries in WordData, which holds only non-empty candidates; any index at or
	 * past its size, including every index after a lookup that kept nothing, gives false.
	 */
	public static boolean getWordData_isUserData(int index) {
		boolean isUserData = false;
		
		if(index < WordData.size()) {
			isUserData = WordData.get(index).misUserData;
		}
		return isUserData;
	}
	
	
	//MARK: These are SC functions
	public native static int IQ_Initial_SC(String TedIMdbPath, String LogPath, StringBuffer text_buffer);
	/**
	 * These declarations have no Java body; each binds by name to a function in the loaded
	 * library, which defines its results and side effects.
	 */
	public native static String IQ_GetComposingText_SC(int input_type, String strKey, int eLetterasewayOption);
	public native static String IQ_ComposingTextExtend_SC(int input_type, String strKey_TedC, int Extend);
	public native static int IQ_GetSpellingData_SC(int input_type, String strKey, int eLetterasewayOption, String[] strResult, int maxsize, boolean fuzzy_pinyin_enable);
	public native static int IQ_GetCandidateCount_SC(int eRankOPtion, String strKey, boolean fit_one_word_min_1, int eLetterasewayOption); 
	public native static int IQ_SetOldDBPath_SC(String TedIMOldDBpath);
	public native static int IQ_UpwardCompatible_ODB_SC();
	public native static String IQ_GetUserDBPath_SC();
	
	public native static int IQ_LearnWord_SC(int input_type, String strKey_SC, String strWordPage_unicode16);
	public native static int IQ_DeleLearnedWord_SC(int input_type, String strKey_SC, String strWordPage_unicode16);
	public native static int IQ_LearnNextWord_SC(int input_type, String strWordPage_unicode16);
	public native static int IQ_DeleLearnedNextWord_SC(int input_type, String strWordPage_unicode16);
	
	
	public native static String IQ_GetSelectedCandidateCode_SC(int accord_wordpage_len);
	
	public native static String IQ_GetPredictedSentence_SC(String strSelectedWordCode_M83);
	public native static int IQ_StartInsertCodeMode_SC(int input_type, String strKey_SC, int eLetterasewayOption, String[] strResult, StringBuffer text_buffer);
	public native static boolean IQ_IsInsertCodeMode_SC();
	public native static String IQ_GetRemainsCode_SC(int strRemainsCode_length);
	public native static int IQ_InsertCode_SC(String sInsertCode_SC, String[] strResult, StringBuffer text_buffer);
	public native static int IQ_BackspaceInsertCode_SC(String[] strResult, StringBuffer text_buffer);
	public native static String IQ_DoneInsertCodeMode_SC();
	public native static String IQ_CancelInsertCodeMode_SC(); //string
	
	public native static String IQ_GetPredicDBPath_SC();
	public native static String IQ_GetALibExp_SC();
	public native static String IQ_GetCT2CSData_SC(String buffer);
	public native static String IQ_Version_SC();
	public native static int IQ_UpdateDBVersionInfo_SC(int DBversion);
	public native static int IQ_GetCandidatesFitOneWord_SC(int maxsize, String[] strResult);
	public native static String IQ_GetLOG_SC();
	public native static void IQ_MultiType_Clear_SC();
	public native static int IQ_MultiType_Interval_SC(int num);
	public native static String IQ_MultiType_Input_SC(int num, String letter);
	public native static int IQ_MultiType_KeyDefine_SC(String letter, boolean InputType);
	public native static int IQ_CheckDate_SC();
	public native static String IQ_GetIVKey();
	public native static String IQ_GetPrivateKey();

    public native static String unimplementedStringFromJNI();
    
    
    public native static int IQ_SwitchToCustomDB_SC(int eLetterasewayOption, String au8CustomDBPath);
    
}
