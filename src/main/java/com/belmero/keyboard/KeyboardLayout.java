/*
 * Extends the platform Keyboard so its XML parser builds this class's own Row and Key types. Each
 * key made from XML is also added to its row's keys list, which gives the views access to keys row
 * by row. Subclasses change the key type by overriding createKey.
 */
package com.belmero.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard model: the platform keyboard read from {@code <Keyboard>/<Row>/<Key>} XML, with the key and row
 * fields the views need beyond it.
 */
public class KeyboardLayout extends Keyboard {

    public KeyboardLayout(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    /** Keys in row order, top row first. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List getKeys() {
        return super.getKeys();
    }

    @Override
    protected Keyboard.Row createRowFromXml(Resources res, XmlResourceParser parser) {
        return new Row(res, this, parser);
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        // The cast holds because createRowFromXml always returns a Row.
        Key key = createKey(res, (Row) parent, x, y, parser);
        ((Row) parent).keys.add(key);
        return key;
    }

    protected Key createKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    public static class Row extends Keyboard.Row {
        /** True when the row's XML gives its own key height. */
        public boolean heightSet;
        public List<KeyData> keys = new ArrayList<>();

        public Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            super(res, parent, parser);
            // Only an attribute on the row element itself counts; a height inherited from the
            // keyboard leaves this false.
            heightSet = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "keyHeight") != null;
        }
    }

    public static class KeyData extends Keyboard.Key {
        /** Chosen by the D-pad. */
        public boolean selected;
        public boolean highlighted;
        public boolean notifyOnRelease;

        public KeyData(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }
    }

    public static class Key extends KeyData {
        public Key(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }
    }
}
