/*
 * Holds one style resource id as a compile-time constant.
 */
package app.res.layouts;

public final class StyleResIds {
    public static final int styleRes = 2131821301;
}
