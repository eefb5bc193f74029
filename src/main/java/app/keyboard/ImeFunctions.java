/*
 * Two small list and string helpers that log failures and fall back to a result instead of
 * throwing.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.Logger;

public class ImeFunctions {

    public static List<String> takeFirst(int take, String[] sourceArray){
        try{
            // subList needs 0 <= take <= length, so a negative or too-large take, or a null array,
            // is logged and gives an empty list.
            return new ArrayList<>(Arrays.asList(sourceArray).subList(0, take));
        } catch (Exception e){
            Logger.logException("IqqiIMEFunc", e);
        }
        return new ArrayList<>();
    }

    public static String capitalize(String str){
        try{
            int strLen = str.length();
            if(strLen == 0){
                return str;
            } if (strLen == 1){
                return str.toUpperCase();
            } else {
                // "hELLO" becomes "Hello"; a null str throws, is logged and is returned unchanged.
                return str.substring(0,1).toUpperCase()+str.substring(1).toLowerCase();
            }
        } catch (Exception e){
            Logger.logException("IqqiIMEFunc", e);
        }
        return str;

    }
}
