/*
 * Only carries a layout name; the class has no behavior.
 */
package keyboard.layouts;

public class CangjieKeyboard {
    public static String LAYOUT_NAME = "CANGJIE_QWERTY";
}
