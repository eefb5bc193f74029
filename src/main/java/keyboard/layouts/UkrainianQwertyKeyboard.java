package keyboard.layouts;

import com.belmero.keyboard.BaseKeyboard;

/**
 * Page name only. The protected constructor passes a null context and resource id 0.
 */
public class UkrainianQwertyKeyboard extends BaseKeyboard {

    public static String PAGE1_NAME = "UKRAINIAN_QWERTY";

    protected UkrainianQwertyKeyboard() {
        super(null, 0);
    }
}
