/*
 * A check box that can tint its button from the theme's activated, surface and on-surface colors
 * instead of an XML tint. The constructor applies any buttonTint attribute and reads the
 * useMaterialThemeColors flag, but applies no theme colors itself; those are set by
 * setUseMaterialThemeColors, which onAttachedToWindow calls while the flag is on and no button
 * tint exists. The theme tint list is built once and cached in tintList.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.google.android.material.R;

public class MaterialCheckBox extends AppCompatCheckBox {
   /**
    * Default style used both for the theme overlay and for attribute lookup when the layout
    * supplies none.
    */
   private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
   /**
    * The four enabled and checked combinations, in the order the colors array follows; a negative
    * entry means that state must be absent.
    */
   private static final int[][] ENABLED_CHECKED_STATES;
   private ColorStateList tintList;
   private boolean useMaterialThemeColors;

   static {
      ENABLED_CHECKED_STATES = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
   }

   public MaterialCheckBox(Context context, AttributeSet attributeSet) {
      this(context, attributeSet, androidx.appcompat.R.attr.checkboxStyle);
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // Built on first use and reused afterwards, so colors resolved from the theme at that time
      // stay in the cached list.
      if (this.tintList == null) {
         int[][] states = ENABLED_CHECKED_STATES;
         int[] colors = new int[states.length];
         int accent = MaterialColors.getColor(this, R.attr.colorControlActivated);
         int background = MaterialColors.getColor(this, R.attr.colorSurface);
         int foreground = MaterialColors.getColor(this, R.attr.colorOnSurface);
         // each state's color is layered over the background color
         colors[0] = MaterialColors.layer(background, accent, 1.0F);
         // Enabled but unchecked uses the on-surface color at 0.54 alpha; both disabled states use
         // 0.38, while enabled and checked uses the accent fully opaque.
         colors[1] = MaterialColors.layer(background, foreground, 0.54F);
         colors[2] = MaterialColors.layer(background, foreground, 0.38F);
         colors[3] = MaterialColors.layer(background, foreground, 0.38F);
         this.tintList = new ColorStateList(states, colors);
      }

      return this.tintList;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The colors are applied again on attach only while the flag is set and no button tint is set.
      if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if (useMaterialThemeColors) {
         CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
      } else {
         // Turning the flag off clears the button tint.
         CompoundButtonCompat.setButtonTintList(this, null);
      }

   }

   public MaterialCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
      // The context is wrapped first so the default style's theme overlay applies; getContext then
      // returns that wrapped context for the attribute lookup below.
      super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
      Context themedContext = this.getContext();
      TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE);
      int buttonTint = R.styleable.MaterialCheckBox_buttonTint;
      // A buttonTint from XML is set here, so the attach check finds a non-null tint and keeps it
      // even when useMaterialThemeColors is true.
      if (attributes.hasValue(buttonTint)) {
         CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, buttonTint));
      }

      // The flag defaults to false and is only stored here; it takes effect on attach.
      this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
      // The TypedArray is recycled once both values are read and must not be used after this.
      attributes.recycle();
   }
}
