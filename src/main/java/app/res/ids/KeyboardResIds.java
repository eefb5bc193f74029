/*
 * Holds one keyboard resource id as a compile-time constant.
 */
package app.res.ids;

public final class KeyboardResIds {
    public static final int resId = 2130969353;
}
