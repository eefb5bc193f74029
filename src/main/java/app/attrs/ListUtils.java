/*
 * Copies an array into a read-only list. It throws NullPointerException at the first null element,
 * and also when the array itself is null.
 */
package app.attrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListUtils {
    public static List toUnmodifiableList(Object[] array) {
        ArrayList list = new ArrayList(array.length);
        for (Object element : array) {
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }
}
