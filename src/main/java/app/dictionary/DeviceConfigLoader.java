/*
 * Reads a config text file from the native library folder, decodes it, parses it as JSON and
 * copies entries from its Version array into the static fields of DeviceConfig. loadConfig runs
 * the steps in order: file check, read, decryptConfig, JSON parse, parseSection, then
 * applyConfigEntry for each entry. A missing or empty file changes nothing. A JSON error stops the
 * remaining entries but keeps the ones already applied.
 */
package app.dictionary;

import android.content.Context;
import android.text.TextUtils;

import app.keyboard.FileHelper;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfigLoader {

    private static final String[] configKeys = {"IME_LIST", "DEVICE_ATTRIBUTE_NAME", "DEVICE_MODEL_NAME", "AVAILABLE_DATE"};
    /**
     * Works by char index: each code point is XORed with every key in turn, and intsToString casts
     * each result back to a char.
     */
    private String decodeString(String encodedString) {
        // XOR keys applied in turn to every code point
        short[] xorKeys = {0x00, 0x00};
        int i;
        int[] rawData = new int[encodedString.length()];

        for (i = 0; i < encodedString.length(); i++) rawData[i] = encodedString.codePointAt(i);

        for (i = 0; i < encodedString.length(); i += 1) {
            int tmp = rawData[i];
            for (int k = 0; k < xorKeys.length; k++) {
                tmp ^= xorKeys[k];
            }
            rawData[i] = tmp;
        }

        return intsToString(rawData);
    }

    private String intsToString(int[] rawData) {
        StringBuilder sbString = new StringBuilder();
        int i;
        for (i = 0; i < rawData.length; i++) {
            sbString.append((char) rawData[i]);
        }
        return sbString.toString();
    }

    private String decryptConfig(String rstr) {
        String decryptStr = decodeString(rstr);
        // The first decoded character is dropped before parsing, so the stored text carries one
        // leading character ahead of the JSON.
        decryptStr = decryptStr.substring(1);
        return decryptStr;
    }

    private void parseSection(JSONObject jsonObject, String sectionName, String[] sectionKey) {

        try {
            // Expects an array under sectionName whose objects each have Config and Value strings.
            // A missing key throws JSONException, which is printed and ends the loop.
            JSONArray jsonArray = jsonObject.getJSONArray(sectionName);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                if (sectionName.equals("Version")) {
                    applyConfigEntry(obj.getString("Config"), obj.getString("Value"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void applyConfigEntry(String configName, String section) {

        // Unknown Config names are ignored. IME_LIST is split on ';', so a Value of
        // "English_US;French" gives two IME names. The other fields take the Value whole, and only
        // AVAILABLE_DATE skips an empty one.
        if (configName.equals("IME_LIST")) {
            DeviceConfig.imeNames = section.split(";");
        } else if (configName.equals("DEVICE_ATTRIBUTE_NAME")) {
            DeviceConfig.deviceAttributeNames = section;
        } else if (configName.equals("DEVICE_MODEL_NAME")) {
            DeviceConfig.deviceModels = section;
        } else if (configName.equals("AVAILABLE_DATE") && !TextUtils.isEmpty(section)) {
            DeviceConfig.availableDate = section;
            Logger.debug("Version","avalable date:" + DeviceConfig.availableDate);
        }
    }

    public void loadConfig(Context context, String soPath) {

        String libiqqiPath = soPath + "/" + "libiqqijni.so";

        if (FileHelper.fileExists(libiqqiPath)) {

            String strcfg = FileHelper.readFileContent(soPath,"libiqqijni.so");

            if (strcfg != null && !strcfg.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(decryptConfig(strcfg));
                    parseSection(jsonObject, "Version", configKeys);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
