package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;
import androidx.core.widget.c_2;

import color.ThemeColors;
import material.Attrs;
import material.Styleables;
import material.Styles;
import resource.ResourceColors;
import theme.ThemeOverlay;

public class MaterialCheckBox extends g_2 {
   private static final int DEFAULT_STYLE = Styles.defaultCheckBox;
   private static final int[][] ENABLED_CHECKED_STATES;
   private ColorStateList tintList;
   private boolean useMaterialThemeColors;

   static {
      // A negative entry means the state must be absent. ColorStateList uses the first row that
      // matches, so the rows must stay in step with colors.
      ENABLED_CHECKED_STATES = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
   }

   public MaterialCheckBox(Context context, AttributeSet attributeSet) {
      this(context, attributeSet, Attrs.checkboxStyle);
   }

   /**
    * The list is built once and cached, so theme colors that change after the first call are not
    * picked up.
    */
   private ColorStateList getMaterialThemeColorsTintList() {
      if (this.tintList == null) {
         int[][] states = ENABLED_CHECKED_STATES;
         int[] colors = new int[states.length];
         int accent = ThemeColors.getColor(this, Attrs.accentColor);
         int background = ThemeColors.getColor(this, Attrs.backgroundColor);
         int foreground = ThemeColors.getColor(this, Attrs.foregroundColor);
         // each state's color is layered over the background color
         colors[0] = ThemeColors.layer(background, accent, 1.0F);
         // Unchecked uses 54% foreground, and both disabled rows use 38%.
         colors[1] = ThemeColors.layer(background, foreground, 0.54F);
         colors[2] = ThemeColors.layer(background, foreground, 0.38F);
         colors[3] = ThemeColors.layer(background, foreground, 0.38F);
         this.tintList = new ColorStateList(states, colors);
      }

      return this.tintList;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The colors are applied again on attach only while the flag is set and c_2.b returns null.
      if (this.useMaterialThemeColors && c_2.b(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if (useMaterialThemeColors) {
         c_2.c(this, this.getMaterialThemeColorsTintList());
      } else {
         // Turning the flag off passes null to c_2.c.
         c_2.c(this, null);
      }

   }

   public MaterialCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
      super(ThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
      // Attributes are read from the wrapped context returned by getContext, not from the context
      // argument.
      Context themedContext = this.getContext();
      TypedArray attributes = com.google.android.material.internal.j_2.h(themedContext, attributeSet, Styleables.checkBox, defStyleAttr, DEFAULT_STYLE);
      int buttonTint = Styleables.checkBoxButtonTint;
      if (attributes.hasValue(buttonTint)) {
         c_2.c(this, ResourceColors.getColorStateList(themedContext, attributes, buttonTint));
      }

      // The flag is only stored here, and the colors are applied in onAttachedToWindow.
      this.useMaterialThemeColors = attributes.getBoolean(Styleables.checkBoxUseMaterialThemeColors, false);
      // The TypedArray must not be read after recycle.
      attributes.recycle();
   }
}
