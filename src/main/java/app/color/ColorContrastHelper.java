/*
 * Blends a theme overlay color onto surface-colored values by an amount that grows logarithmically
 * with x in density-independent units, keeping the input's own alpha. The constructor reads the
 * overlay flag, overlay color, surface color and density once; maybeAdjustColor blends only when
 * the flag is set and the color matches the surface.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorContrastHelper {

  private final boolean enabled;
  private final int overlayColor;
  private final int surfaceColor;
  private final float density;

  public ColorContrastHelper(Context context) {
    this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);
    this.density = context.getResources().getDisplayMetrics().density;
  }

  public float scaleFor(float x) {
    if (density <= 0 || x <= 0) return 0;
    // With density 2 and x 2, log1p(1) is about 0.693, giving (2 + 3.12) / 100, about 0.051.
    return Math.min((2 + 4.5f * (float) Math.log1p(x / density)) / 100f, 1f); // Never return above 1.
  }

  public int adjustColor(int color, float x) {
    float scale = scaleFor(x);
    int alpha = Color.alpha(color);
    // The blend runs on an opaque copy, then the original alpha is put back.
    return ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 0xFF), overlayColor, scale), alpha);
  }

  public int maybeAdjustColor(int color, float x) {
    if (!enabled) return color;
    return !isSurfaceColor(color) ? color : adjustColor(color, x);
  }

  private boolean isSurfaceColor(int color) {
    return ColorUtils.setAlphaComponent(color, 0xFF) == surfaceColor;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
