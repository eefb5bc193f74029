/*
 * Screen and key size helpers for the keyboard view. Key height lives in the static
 * defaultKeyHeight, which applyKeyHeightSetting or computeDefaultKeyHeight sets.
 * getDefaultKeyHeight, getKeyLabelTextRatio and getKeyboardHeight derive from it and work from 0
 * until one of those has run. create records the screen size at that moment, while the static
 * width and height getters read the display again on each call.
 */
package keyboard.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.belmero.car.keyboard.R;
import app.log.Logger;
import keyboard.layouts.ThaiQwertyKeyboard;

public class ViewTool {
   private static ViewTool instance = new ViewTool(null);
   /**
    * Pixels per key row; it is 0 until computeDefaultKeyHeight runs.
    */
   public static int defaultKeyHeight = 0;
   /**
    * Holds the last width stored by getScreenWidth or setViewWidth.
    */
   private static int viewWidth = 0;
   public final int screenHeight;
   public final int screenWidth;

   private ViewTool(Context context) {
      // Without a context the recorded size is 0 by 0.
      if(context != null) {
         DisplayMetrics metrics = this.getDisplayMetrics(context);
         this.screenHeight = metrics.heightPixels;
         this.screenWidth = metrics.widthPixels;
      } else {
         this.screenHeight = 0;
         this.screenWidth = 0;
      }

      Logger.info("ViewTool", "Init screen:[" + this.screenWidth + "," + this.screenHeight + "]");
   }

   public static boolean isLandscape(Context context) {
      if(context == null) {
         return false;
      }

      try {
         // A failed lookup counts as portrait.
         return context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      } catch (Exception e) {
         Logger.logError("ViewTool", e.getMessage());
         return false;
      }
   }

   public static void applyKeyHeightSetting(Context context) {
      if(context != null) {
         String key = context.getResources().getString(R.string.personal_setting_keyboard_height_key);
         // The preference holds a percentage string, default "53", which becomes a ratio such as
         // 0.53; a non-numeric string makes parseInt throw.
         computeDefaultKeyHeight(context, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "53")) / 100.0F);
      }

   }

   public static void computeDefaultKeyHeight(Context context, float ratio) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
      // Both branches compute ratio times display height divided by 6. Ratio 0.53 on a
      // 1080-pixel-high display gives 572.4 / 6 = 95.4, which truncates to 95.
      if(isLandscape(context)) {
         defaultKeyHeight = (int)(ratio * metrics.heightPixels / 6.0F);
      } else {
         defaultKeyHeight = (int)(ratio * metrics.heightPixels / 6.0F);
      }

      Log.i("ViewTool", "###computeDefaultKeyHeight:" + defaultKeyHeight + " heightPixels = " + metrics.heightPixels);
   }

   public static int dpToPx(float dp, Context context) {
      // The pixel result is truncated toward zero.
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
   }

   public static int getLayoutWidth() {
      return 2216;
   }

   public static int getDefaultKeyHeight() {
      Log.i("ViewTool", "###getDefaultKeyHeight :" + defaultKeyHeight);
      Log.i("ViewTool", "###ThaiKeyoard.isTHAI :" + ThaiQwertyKeyboard.parsingThai);
      int height;
      // When ThaiQwertyKeyboard.parsingThai is set the height is cut to 80%, truncated, so 95
      // becomes 76.
      if(ThaiQwertyKeyboard.parsingThai) {
         height = (int)(defaultKeyHeight * 0.8D);
      } else {
         height = defaultKeyHeight;
      }

      return height;
   }

   public static int getKeyLabelTextRatio() {
      Log.i("ViewTool", "###getKeyLabelTextRatio  mDefaultKeyHeight * 9 / 20 :" + defaultKeyHeight * 9 / 20);
      // Label size is 9/20 of key height with integer division: 95 * 9 = 855, and 855 / 20 = 42.
      return defaultKeyHeight * 9 / 20;
   }

   public static int getKeyboardHeight(Context context) {
      float padding = context.getResources().getDimension(R.dimen.iqqi_keyboard_padding);
      // Five key rows plus padding at top and bottom; with height 95 and padding 8.0, the result
      // is 475 + 16 = 491.
      return (int)(defaultKeyHeight * 5 + padding * 2.0F);
   }

   public static int getScreenHeight(Context context) {
      DisplayMetrics metrics = new DisplayMetrics();
      int height;
      if(context == null) {
         height = 0;
      } else {
         try {
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
         } catch (Exception e) {
            // If the lookup throws, the new metrics keep their zero fields, so 0 is returned.
            Logger.logError("ViewTool", e.getMessage());
         }

         Logger.debug("ViewTool", "Set Screen width value:" + metrics.widthPixels + " height:" + metrics.heightPixels);
         height = metrics.heightPixels;
      }

      return height;
   }

   public static int getScreenWidth(Context context) {
      // Also stores the result in viewWidth, replacing any value given to setViewWidth.
      viewWidth = readScreenWidth(context);
      Logger.debug("ViewTool", "Get Screen width value:" + viewWidth);
      return viewWidth;
   }

   private static int readScreenWidth(Context context) {
      DisplayMetrics metrics = new DisplayMetrics();
      int width;
      if(context == null) {
         width = 0;
      } else {
         try {
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
         } catch (Exception e) {
            Logger.logError("ViewTool", e.getMessage());
         }

         width = metrics.widthPixels;
      }

      return width;
   }

   public static void setViewWidth(int width) {
      viewWidth = width;
      Logger.debug("ViewTool", "Set View width value:" + viewWidth);
   }

   public static ViewTool create(Context context) {
      ViewTool tool = new ViewTool(context);
      instance = tool;
      return tool;
   }

   private DisplayMetrics getDisplayMetrics(Context context) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
      return metrics;
   }
}
