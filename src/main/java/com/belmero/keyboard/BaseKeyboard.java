/*
 * Builds themed on-screen keyboards from XML layouts and maps hardware key presses onto a layout's
 * characters. As KeyboardLayout creates each key, createKey records the keys with special codes in
 * fields, turns "emoji_" labels into characters and scales sizes by ImeFlags.scaleFactor. Colours,
 * icons and backgrounds come from the static ThemeResIds table, which applyTheme fills for day or
 * night, so it must run before keys are built or icons refreshed. refreshIcons and
 * refreshShiftIcon later reload the recorded keys' icons from that table. ThemedKey supplies
 * drawable states and tinting, and the static mapUsKey and mapCapsShiftKey helpers let subclasses
 * translate US QWERTY input using ImeFlags' shift and caps-lock state.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import app.attrs.ImeFlags;
import app.compat.ContextCompat;
import com.belmero.car.imeservice.IMEService;
import com.belmero.car.keyboard.R;
import keyboard.view.ViewTool;

public abstract class BaseKeyboard extends KeyboardLayout {
   /**
    * Each of these key fields holds the last key created with the matching code in createKey, so a
    * later key with the same code replaces an earlier one, and a field stays null when the layout
    * has no such key.
    */
   private Key shiftKey;
   private Key languageKey;
   private Key settingKey;
   private Key enterKey;
   private Key spaceKey;
   private Key earthKey;
   private Key specialKey;
   private Key closeKey;
   private Key backKey;
   protected Key deleteKey;
   private final Context context;
   private String label;
   /**
    * Overwritten from ViewTool.getDefaultKeyHeight() on every createKey call, so it holds the
    * value read for the most recent key.
    */
   private int defaultKeyHeight;

   public BaseKeyboard(Context context, int layoutResId) {
      super(context, layoutResId);
      this.context = context;
   }

   public abstract boolean isComposingKey(int keyCode);

   public abstract boolean usesAccentCombining();

   /**
    * Any nonzero nightMode picks the night resource and zero picks the day one. The results are
    * written to the static ThemeResIds fields, shared by every keyboard, so calling this again
    * re-themes all of them; existing keys show the change only after refreshIcons or
    * refreshShiftIcon reloads their drawables.
    */
   public static void applyTheme(Context context, int nightMode) {
      ThemeResIds.keyboardBackground = nightMode != 0 ? R.drawable.shape_keyboard_background_night : R.drawable.shape_keyboard_background_day;
      ThemeResIds.keyTextColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.keyboard_text_color_night) : ContextCompat.getColor(context, R.color.keyboard_text_color_day);
      ThemeResIds.keyTextPressedColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.keyboard_text_pressing_color_night) : ContextCompat.getColor(context, R.color.keyboard_text_pressing_color_day);

      // All three tints are 0 whatever the mode, so after this call the ThemedKey tint branches
      // that test iconTint do not apply.
      ThemeResIds.iconTint = 0;
      ThemeResIds.secondaryIconTint =  0;
      ThemeResIds.accentIconTint =  nightMode != 0 ? 0 : 0;
      ThemeResIds.keyBackground = nightMode != 0 ? R.drawable.selector_key_background_night : R.drawable.selector_key_background_day;
      ThemeResIds.spaceKeyTextColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.keyboard_key_space_text_color_night) : ContextCompat.getColor(context, R.color.keyboard_key_space_text_color_day);
      ThemeResIds.previewTextColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.keyboard_preview_key_text_color_night) : ContextCompat.getColor(context, R.color.keyboard_preview_key_text_color_day);
      ThemeResIds.previewRoundedBackground = nightMode != 0 ? R.drawable.preview_rounded_background_night : R.drawable.preview_rounded_background_day;
      ThemeResIds.previewTextBackground = nightMode != 0 ? R.drawable.preview_text_background_night : R.drawable.preview_text_background_day;
      ThemeResIds.previewTextBottomBackground = nightMode != 0 ? R.drawable.preview_text_bottom_background_night : R.drawable.preview_text_bottom_background_day;
      ThemeResIds.functionKeyBackground = nightMode != 0 ? R.drawable.selector_key_background_night : R.drawable.selector_key_background_day;
      ThemeResIds.candidateBackground = nightMode != 0 ? R.drawable.shape_candidate_background_night : R.drawable.shape_candidate_background_day;
      // Unlike the ContextCompat.getColor values, this holds a colour selector resource id, not a
      // resolved colour. popupKeyTextColor is the same.
      ThemeResIds.candidateItemTextColor = nightMode != 0 ? R.color.selector_candidate_list_item_text_color_night : R.color.selector_candidate_list_item_text_color_day;
      ThemeResIds.candidateItemBackground = nightMode != 0 ? R.drawable.selector_candidate_list_item_background_night : R.drawable.selector_candidate_list_item_background_day;
      ThemeResIds.popupKeyTextColor = nightMode != 0 ? R.color.selector_popup_key_text_color_night : R.color.selector_popup_key_text_color_day;
      ThemeResIds.popupKeyBackground = nightMode != 0 ? R.drawable.selector_popup_keyboard_key_background_night : R.drawable.selector_popup_keyboard_key_background_day;
      ThemeResIds.languagePopupBackgroundColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.language_switch_popup_background_color_night) : ContextCompat.getColor(context, R.color.language_switch_popup_background_color_day);
      ThemeResIds.directionLeftIcon = nightMode != 0 ? R.drawable.dark_direction_left : R.drawable.light_direction_left;
      ThemeResIds.directionRightIcon = nightMode != 0 ? R.drawable.dark_direction_right : R.drawable.light_direction_right;
      ThemeResIds.backIcon = nightMode != 0 ? R.drawable.dark_back : R.drawable.light_back;
      ThemeResIds.closeIcon = nightMode != 0 ? R.drawable.dark_close : R.drawable.light_close;
      ThemeResIds.deleteIcon = nightMode != 0 ? R.drawable.dark_delete : R.drawable.light_delete;
      ThemeResIds.rtlDeleteIcon = nightMode != 0 ? R.drawable.dark_rtl_delete : R.drawable.light_rtl_delete;
      ThemeResIds.earthIcon = nightMode != 0 ? R.drawable.dark_earth : R.drawable.light_earth;
      ThemeResIds.enterIcon = nightMode != 0 ? R.drawable.dark_enter : R.drawable.light_enter;
      ThemeResIds.settingIcon = nightMode != 0 ? R.drawable.dark_setting : R.drawable.light_setting;
      // The highlight icons are the same in both modes.
      ThemeResIds.settingHighlightIcon = R.drawable.setting_highlight;
      ThemeResIds.earthHighlightIcon = R.drawable.earth_highlight;
      ThemeResIds.shiftIcon = nightMode != 0 ? R.drawable.dark_shift : R.drawable.light_shift;
      ThemeResIds.capitalIcon = nightMode != 0 ? R.drawable.dark_capital : R.drawable.light_capital;
      ThemeResIds.capsLockIcon = nightMode != 0 ? R.drawable.dark_capslock : R.drawable.light_capslock;
      ThemeResIds.spaceIcon = nightMode != 0 ? R.drawable.dark_space : R.drawable.light_space;
      ThemeResIds.popupPreviewTextColor = nightMode != 0 ? ContextCompat.getColor(context, R.color.keyboard_preview_key_text_color_night) : ContextCompat.getColor(context, R.color.keyboard_preview_key_text_color_day);
   }

   /**
    * The language key's popup characters are split on single spaces, so "EN DE FR" gives {"EN",
    * "DE", "FR"}. Returns null when createKey found no language key.
    */
   public String[] getLanguageLabels() {
      if (this.languageKey != null) {
         return this.languageKey.popupCharacters.toString().split(" ");
      } else {
         return null;
      }
   }

   /**
    * refreshIcons runs first so the other recorded keys match the current theme; the enter key
    * then gets ThemeResIds.enterIcon loaded from the given resources.
    */
   public void updateEnterIcon(Resources resources, int mode) {
      refreshIcons();
      if (this.enterKey == null) {
         return;
      }
      this.enterKey.icon = ResourcesCompat.getDrawable(resources, ThemeResIds.enterIcon, null);
      // clear the label so that the icon is drawn
      this.enterKey.label = null;
   }


   /**
    * Each call loads fresh drawables from the current ThemeResIds ids for every recorded key that
    * exists, and sets no colour filter on them. The space key is reloaded only when it already has
    * an icon, so a layout that gives it a text label keeps that label.
    */
   public void refreshIcons() {
      Resources res = this.context.getResources();
      if( backKey!=null )
         backKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.backIcon, (Resources.Theme)null);
      if( closeKey!=null )
         closeKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.closeIcon, (Resources.Theme)null);
      if( deleteKey!=null )
         deleteKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.deleteIcon, (Resources.Theme)null);
      if( earthKey!=null )
         earthKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.earthIcon, (Resources.Theme)null);
      if( settingKey!=null )
         settingKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.settingIcon, (Resources.Theme)null);
      if( spaceKey!=null&&spaceKey.icon!=null )
         spaceKey.icon = ResourcesCompat.getDrawable(res, ThemeResIds.spaceIcon, (Resources.Theme)null);
   }

   /**
    * Lowercase uses the shift icon. Uppercase uses the caps-lock icon when ImeFlags.capsLock is
    * set, and the capital icon otherwise.
    */
   public void refreshShiftIcon() {
      // Refreshes the other key icons first, so a shift change also picks up any theme change.
      refreshIcons();
      if( shiftKey!=null ) {
         if (this.isShifted()) {
            if (ImeFlags.capsLock)
               this.shiftKey.icon = ResourcesCompat.getDrawable(this.context.getResources(), ThemeResIds.capsLockIcon, null);
            else
               this.shiftKey.icon = ResourcesCompat.getDrawable(this.context.getResources(), ThemeResIds.capitalIcon, null);
         } else {
            this.shiftKey.icon = ResourcesCompat.getDrawable(this.context.getResources(), ThemeResIds.shiftIcon, null);
         }
      }
   }

   @Override
   protected Key createKey(Resources resources, Row parent, int x, int y, XmlResourceParser parser) {
      // Read for every key, and a row with no explicit height gets it as its default before the
      // key is built from that row.
      this.defaultKeyHeight = ViewTool.getDefaultKeyHeight();
      if (!parent.heightSet) {
         parent.defaultHeight = this.defaultKeyHeight;
      }

      ThemedKey key = new ThemedKey(resources,parent, x, y, parser);
      // Only codes[0] decides the role, so a key with several codes is classified by its first.
      switch (key.codes[0]) {
         case -222222:
            this.backKey = key;
            break;
         case -118:
            this.specialKey = key;
            break;
         case -110:
            this.settingKey = key;
            break;
         case -107:
            this.earthKey = key;
            break;
         case KEYCODE_DELETE:
            this.deleteKey = key;
            break;
         case -3:
            this.closeKey = key;
            break;
         case KEYCODE_SHIFT:
            this.shiftKey = key;
            break;
         case 10:
            this.enterKey = key;
            break;
         case 32:
            this.spaceKey = key;
            break;
         // A code-49 key counts as the language key only when its popup characters contain a
         // space; otherwise control falls through to the default emoji handling below.
         case 49:
            if (key.popupCharacters != null && key.popupCharacters.toString().contains(" ")) {
               this.languageKey = key;
               break;
            }
         default:
            // labels of the form "emoji_<hex code point>" are replaced by the character itself
            if (key.label != null && key.label.toString().startsWith("emoji_")) {
               String[] split = key.label.toString().split("_");
               key.label = new String(Character.toChars(Integer.parseInt(split[1], 16)));
               key.text = new String(Character.toChars(Integer.parseInt(split[1], 16)));
               break;
            }
      }
      // Scaling rounds each dimension separately; with factor 1.5 a 40 by 100 key becomes 60 by
      // 150.
      if (ImeFlags.scaleFactor != 1.0f) {
         key.height = Math.round(key.height * ImeFlags.scaleFactor);
         key.width = Math.round(key.width * ImeFlags.scaleFactor);
      }
      // Runs after scaling, so for a right-edge key this width replaces the scaled one; key.x
      // itself is not scaled here.
      if (key.edgeFlags == EDGE_RIGHT) {
         // A right-edge key stretches to the scaled getLayoutWidth() width. For example, 800 *
         // 1.0 - x 700 gives width 100.
         key.width = Math.round(ViewTool.getLayoutWidth() * ImeFlags.scaleFactor) - key.x;
      }
      return key;
   }

   public abstract boolean interceptKey(int keyCode);

   /**
    * Maps a US QWERTY character from a hardware key to the layout's character at the same place. letters holds
    * the layout's characters in the US order `1234567890-= qwertyuiop[]\ asdfghjkl;' zxcvbnm,./ (47 of them); a
    * space there keeps the US character. Shift gives the capital; caps lock with shift the lower case.
    */
   protected static int mapUsKey(int keyCode, String letters) {
      // The lookup string is the US key order without spaces, 47 characters, and letters is
      // indexed by the same positions, so letters must be at least that long. For keyCode 'Q',
      // toLowerCase gives 'q' at index 13, and the result is letters.charAt(13).
      int index = "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./".indexOf(Character.toLowerCase(keyCode));
      // Characters outside the US table, and slots holding a space, keep the typed code, but when
      // caps lock and shift are both on it is lowercased.
      if (index < 0 || letters.charAt(index) == ' ') {
         return ImeFlags.capsLock && ImeFlags.shifted ? Character.toLowerCase(keyCode) : keyCode;
      }
      // Only shift without caps lock uppercases the layout character; caps lock alone, or caps
      // lock with shift, returns it exactly as stored in letters.
      return ImeFlags.shifted && !ImeFlags.capsLock ? Character.toUpperCase(letters.charAt(index)) : letters.charAt(index);
   }

   /**
    * Caps lock with shift on a layout given as tables matched by index: the key of the shifted US character gives the
    * layout's letter in lower case, or its shifted character when it holds no letter. Other codes are lowercased.
    */
   protected static int mapCapsShiftKey(int keyCode, int[] shiftedKeys, int[] letters, int[] shiftedLetters) {
      // A linear scan where the first matching index wins if shiftedKeys repeats a code; letters
      // and shiftedLetters must be at least as long as shiftedKeys.
      for (int i = 0; i < shiftedKeys.length; i++) {
         if (shiftedKeys[i] == keyCode) {
            return Character.isLetter(letters[i]) ? letters[i] : shiftedLetters[i];
         }
      }
      return Character.toLowerCase(keyCode);
   }

   public void setLayoutName(String label) {
      this.label = label;
   }

   public abstract boolean isAlphabetic();

   public abstract BaseKeyboard resolveKeyboard();

   public abstract int mapOptionKey(int keyCode);

   public String getLayoutName() {
      // An unset name is reported as an empty string rather than null.
      return this.label == null ? "" : this.label;
   }

   /**
    * Gives special keys their own drawable states so background selectors can style them apart,
    * and applies colour filters to icons. The state arrays are built once per key and returned as
    * they are on each call.
    */
   static class ThemedKey extends Key {
      private final int[] singlePressedState = new int[]{android.R.attr.state_single, android.R.attr.state_pressed};
      private final int[] singleState = new int[]{android.R.attr.state_single};
      private final int[] pressedCheckableState = new int[]{android.R.attr.state_pressed, android.R.attr.state_checkable};
      private final int[] checkableState = new int[]{android.R.attr.state_checkable};
      private final int[] pressedHoveredState = new int[]{android.R.attr.state_pressed, android.R.attr.state_hovered};
      private final int[] hoveredState = new int[]{android.R.attr.state_hovered};

      public ThemedKey(Resources resources, Row parent, int x, int y, XmlResourceParser parser) {
         super(resources, parent, x, y, parser);
         // The tint is chosen by priority: a code -10 key takes accentIconTint but only when
         // iconTint is nonzero, a code -121 key is greyed when ImeFlags.specialKeyEnabled is off
         // and ImeFlags.dimSpecialKey is on, and any other icon takes iconTint when that is
         // nonzero. With the values applyTheme sets, only the grey-out branch can change a filter.
         if (this.icon != null && this.codes[0] == -10 && ThemeResIds.iconTint != 0) {
            this.icon.setColorFilter(ThemeResIds.accentIconTint, PorterDuff.Mode.SRC_IN);
         } else if (this.icon != null && this.codes[0] == -121 && !ImeFlags.specialKeyEnabled && ImeFlags.dimSpecialKey) {
            // grey out the key
            this.icon.setColorFilter(-9079172, PorterDuff.Mode.SRC_IN);
         } else if (this.icon != null && ThemeResIds.iconTint != 0) {
            this.icon.setColorFilter(ThemeResIds.iconTint, PorterDuff.Mode.SRC_IN);
         }
      }

      @Override
      public int[] getCurrentDrawableState() {
         // Enter reports hovered, space reports checkable and a latched key reports single, each
         // with pressed added while held; all other keys use the base states.
         if (this.isEnterKey()) {
            return pressed ? this.pressedHoveredState : this.hoveredState;
         } else if (this.isSpaceKey()) {
            return pressed ? this.pressedCheckableState : this.checkableState;
         } else if (this.isLatched()) {
            return pressed ? this.singlePressedState : this.singleState;
         } else {
            return super.getCurrentDrawableState();
         }
      }

      @Override
      public void onReleased(boolean inside) {
         super.onReleased(inside);
         // Repeats the constructor's tint choice after the base release handling, using the
         // ImeFlags values current at release.
         if (this.icon != null && this.codes[0] == -10 && ThemeResIds.iconTint != 0) {
            this.icon.setColorFilter(ThemeResIds.accentIconTint, PorterDuff.Mode.SRC_IN);
         } else if (this.icon != null && this.codes[0] == -121 && !ImeFlags.specialKeyEnabled && ImeFlags.dimSpecialKey) {
            // grey out the key
            this.icon.setColorFilter(-9079172, PorterDuff.Mode.SRC_IN);
         } else if (this.icon != null && ThemeResIds.iconTint != 0) {
            this.icon.setColorFilter(ThemeResIds.iconTint, PorterDuff.Mode.SRC_IN);
         }

         // Only keys with notifyOnRelease set tell the IME controller when they are released.
         if (this.notifyOnRelease) {
            IMEService.imeController.onKeyReleased();
         }

      }

      private boolean isEnterKey() {
         return this.codes != null && this.codes.length > 0 && this.codes[0] == 10;
      }

      private boolean isLatched() {
         // A sticky key that is not a modifier is treated as latched.
         return !this.modifier && this.sticky;
      }

      private boolean isSpaceKey() {
         return this.codes[0] == 32;
      }

      @Override
      public boolean isInside(int x, int y) {
         // For the code -3 key the touch y is moved up by 10 before the base test, so its hit area
         // sits 10 units lower; on a key spanning y 0 to 50, a touch at 55 is checked as 45 and
         // counts as inside.
         return super.isInside(x, this.codes[0] == -3 ? y - 10 : y);
      }
   }

   /**
    * Global theme table filled by applyTheme and read by keys and other views. Most fields hold
    * resource ids, but keyTextColor, keyTextPressedColor, spaceKeyTextColor, previewTextColor,
    * languagePopupBackgroundColor and popupPreviewTextColor hold resolved colour values, so
    * readers must know which kind each field holds.
    */
   public static class ThemeResIds {
      public static int keyboardBackground;
      public static int iconTint;
      public static int secondaryIconTint;
      public static int accentIconTint;
      public static int keyTextColor;
      public static int keyTextPressedColor;
      public static int keyBackground;
      public static int spaceKeyTextColor;
      public static int previewTextColor;
      public static int previewTextBackground;
      public static int previewTextBottomBackground;
      public static int previewRoundedBackground;
      public static int functionKeyBackground;
      public static int candidateBackground;
      public static int candidateItemTextColor;
      public static int candidateItemBackground;
      public static int popupKeyTextColor;
      public static int popupKeyBackground;
      public static int languagePopupBackgroundColor;
      public static int directionLeftIcon;
      public static int directionRightIcon;
      public static int backIcon;
      public static int closeIcon;
      public static int deleteIcon;
      public static int rtlDeleteIcon;
      public static int earthIcon;
      public static int enterIcon;
      public static int settingIcon;
      public static int settingHighlightIcon;
      public static int earthHighlightIcon;
      public static int shiftIcon;
      public static int capitalIcon;
      public static int capsLockIcon;
      public static int spaceIcon;
      public static int popupPreviewTextColor;
   }
}
