/*
 * Keeps one instance of each engine in static fields, plus the engine that is currently active.
 * initialize must run before select or setQwertyMode have an engine to act on, and it makes the
 * KIKA engine active first.
 */
package app.ime.engine;

import android.text.TextUtils;
import android.util.Log;

import app.log.Logger;

public class EngineManager {
	private static EngineApi activeEngine;
	private static KikaEngine kikaEngine;
	private static IqqiEngine iqqiEngine;
	private static boolean qwertyMode = true;
	
	public static void initialize(boolean isQwerty) {
		kikaEngine = new KikaEngine();
		iqqiEngine = new IqqiEngine();
		activeEngine = kikaEngine;
		setQwertyMode(isQwerty);
	}
	
	public static void release() {
		if (kikaEngine != null) {
			kikaEngine.release();
			kikaEngine = null;
		}
		
		if (iqqiEngine != null) {
			iqqiEngine.release();
			iqqiEngine = null;
		}
	}
	
	/**
	 * Only the exact strings KIKA and IQQI switch engines; a null, empty or unknown type keeps the
	 * current engine and returns it.
	 */
	public static EngineApi select(String type) {
		Logger.debug("engine_api"," type:"+type);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("KIKA")) {
				activeEngine = kikaEngine;
			} else if (type.equals("IQQI")) {
				activeEngine = iqqiEngine;
			}
		}
		return activeEngine;
	}
	
	public static void setQwertyMode(boolean isQwertyMode) {
		qwertyMode = isQwertyMode;
		// Only the KIKA engine is switched here; before initialize that field is null, so the call
		// just records the flag.
		if (kikaEngine != null) {
			if (isQwertyMode) {
				Log.d("Kika","Kika-ENGINE Switch To Qwerty");
				kikaEngine.setQwerty();
			} else {
				Log.d("Kika","Kika-ENGINE Switch To T9");
				kikaEngine.setT9();
			}
		}
	}
	
	public static IqqiEngine getIqqiEngine() {
		return iqqiEngine;
	}
}
