/*
 * Holds one layout resource id as a compile-time constant.
 */
package app.res.layouts;

public final class LayoutResIds {
    public static final int layoutRes = 2130968832;
}
