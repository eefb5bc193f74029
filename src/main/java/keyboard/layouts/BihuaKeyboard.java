/*
 * Only carries a layout name; the class has no behavior.
 */
package keyboard.layouts;

public class BihuaKeyboard {
    public static String LAYOUT_NAME = "BIHUA_QWERTY";
}
