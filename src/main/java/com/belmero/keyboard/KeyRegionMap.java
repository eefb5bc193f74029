package com.belmero.keyboard;

/**
 * Finds which key lies under a touch point by first finding the row, then the key within it.
 */
public class KeyRegionMap {
    static class KeyArea {
        final int start;
        final int end;
        final KeyboardLayout.KeyData keyInfo;
        final int index;

        KeyArea(KeyboardLayout.KeyData keyInfo, int index) {
            start = keyInfo.x;
            end = start + keyInfo.width;
            this.keyInfo = keyInfo;
            this.index = index;
        }
    }

    static class KeyRow {
        final KeyArea[] keys;
        final KeyboardLayout.Row rowInfo;
        final int start;
        final int end;

        KeyRow(KeyboardLayout.Row row) {
            // The row's vertical extent is taken from its first key
            KeyboardLayout.KeyData firstKey = row.keys.get(0);
            this.start = firstKey.y;
            this.end = start + firstKey.height;
            this.rowInfo = row;
            this.keys = new KeyArea[row.keys.size()];
            for (int i = 0; i < keys.length; i++) {
                // Indices run in row order across the whole map, e.g. rows of 10 and 9 keys get
                // 0–9 and then 10–18. The counter is static and shared by every map.
                this.keys[i] = new KeyArea(row.keys.get(i), getKeyIndex());
                setKeyIndex(getKeyIndex() + 1);
            }
        }

        KeyArea getKeyAt(int x) {
            for (KeyArea key : keys) {
                // The start is inclusive and the end exclusive. A key at x = 0 with width 100
                // matches 0 to 99, so a point on an edge between keys matches the key it starts.
                if (x >= key.start && x < key.end)
                    return key;
            }
            return null;
        }
    }

    // Running key index across all rows; reset whenever a new map is built
    private static int nextKeyIndex;
    private final KeyRow[] rows;

    public KeyRegionMap(KeyboardLayout.Row[] rows) {
        // Must be reset before createRows, or indices would continue from the previously built
        // map.
        nextKeyIndex = 0;
        this.rows = createRows(rows);
    }

    private KeyRow[] createRows(KeyboardLayout.Row[] rows) {
        KeyRow[] newRows = new KeyRow[rows.length];
        for (int i = 0; i < rows.length; i++) {
            newRows[i] = new KeyRow(rows[i]);
        }
        return newRows;
    }

    public KeyArea getKeyAt(int x, int y) {
        for (KeyRow row : rows) {
            // The same bounds on y. The first row whose span contains y decides the result: if
            // no key in that row matches x, null is returned without trying other rows.
            if (y >= row.start && y < row.end)
                return row.getKeyAt(x);
        }
        return null;
    }

    static int getKeyIndex() {
        return nextKeyIndex;
    }

    static void setKeyIndex(int index) {
        nextKeyIndex = index;
    }
}
