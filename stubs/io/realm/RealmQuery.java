// Stand-in for Realm's RealmQuery (Realm's native engine can't load here); written from this app's callers only.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private List<E> rows;

    RealmQuery(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A dotted link path such as "owner.name" throws here and a non-String field matches
        // nothing, unlike Realm, which follows links and throws on a type mismatch.
        Field field = field(clazz, fieldName);
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            if (Objects.equals(read(field, row), value)) {
                kept.add(row);
            }
        }
        rows = kept;
        return this;
    }

    /** The first match, or null when there is none. */
    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
