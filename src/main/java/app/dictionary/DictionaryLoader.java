/*
 * Finds the folder that holds the engine's native library and starts the dictionary engines from
 * it. initialize resolves installPath first, because both engine initialize calls read it together
 * with the app's data directory.
 */
package app.dictionary;

import android.content.Context;
import android.util.Log;

import app.ime.engine.EngineApi;
import app.ime.engine.EngineManager;
import app.keyboard.FileHelper;

import com.belmero.car.imeservice.LanguageManager;

public class DictionaryLoader {

    private String installPath = "";
    private boolean libFound;

    public final int stateIdle = 0;
    public final int stateLoading = 1;
    public final int stateLoaded = 2;


    public DictionaryLoader() {
    }

    /**
     * Dictionary loading;
     */
    public int initialize(Context context) {
        resolveInstallPath(context);

        EngineApi engineApi = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName);

        String dataDir = context.getApplicationInfo().dataDir;
        EngineManager.getIqqiEngine().initialize(LanguageManager.usingLanguageAttributes, installPath, dataDir);

        // The engine from getIqqiEngine is initialized in every case. The returned status comes
        // from the engine selected for the current language, or is -10 when EngineManager.select
        // finds none.
        return engineApi == null ? -10 : engineApi.initialize(LanguageManager.usingLanguageAttributes, installPath, dataDir);
    }

    public String resolveInstallPath(Context context) {
        String[] libraryPaths = System.getProperty("java.library.path").split(":");

        String path = "";

        libFound = false;

        //1.iterate whole java.library.path find libIQQILib.so
        for (int i = 0; i < libraryPaths.length; i++) {
            // The assignment keeps libFound equal to the latest check, and the break stops at the
            // first match, so libFound ends true only when some path entry holds libIQQILib.so.
            if (libFound = FileHelper.fileExists(libraryPaths[i] + "/libIQQILib.so")) { //find
                path = libraryPaths[i];
                break;
            }
        }

        if (libFound && FileHelper.fileExists(path)) { //should we check library is ready
            Log.i("DictionaryInfo","###DefaultInstallPath= " + path );
            installPath = path;
        } else { // not find, use apk native library path
            installPath = context.getApplicationInfo().nativeLibraryDir;
            Log.i("DictionaryInfo", "###APK_InstallPath= " + installPath);
        }
        return installPath;
    }

}
