/*
 * Stand-in for Realm (io.realm): the served Realm runs only on Android's native library. This is an
 * in-memory object store shared by the whole process: each stored row is the model object itself,
 * kept by its @PrimaryKey value, and one lock serialises transactions and queries across threads.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final ReentrantLock lock = new ReentrantLock();
    private static final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    private boolean closed;

    public void close() {
        closed = true;
    }

    /** Every instance sees the one shared store, so there is nothing to bring up to date; as in Realm, a closed instance refuses. */
    public void refresh() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    public void executeTransaction(Transaction transaction) {
        lock.lock();
        try {
            transaction.execute(this);
        } finally {
            lock.unlock();
        }
    }

    public void deleteAll() {
        tables.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            createOrUpdateObjectFromJson(clazz, json.optJSONObject(i));
        }
    }

    /**
     * Finds the row by its primary key, creating it when absent, then sets each field named by a
     * JSON key. Fields the JSON leaves out keep their value; lists are never null.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        try {
            Map<Object, RealmObject> table = rows(clazz);
            Object id = null;
            for (Field f : fields(clazz)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    id = key(convert(json.get(f.getName()), f.getType()));
                }
            }
            E row = clazz.cast(table.get(id));
            if (row == null) {
                row = clazz.getDeclaredConstructor().newInstance();
                table.put(id, row);
            }
            for (Field f : fields(clazz)) {
                if (f.getType() == RealmList.class) {
                    if (f.get(row) == null) f.set(row, new RealmList<>());
                } else if (json.has(f.getName()) && !RealmObject.class.isAssignableFrom(f.getType())) {
                    f.set(row, convert(json.get(f.getName()), f.getType()));
                }
            }
            return row;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot store " + clazz.getSimpleName() + " from " + json, e);
        }
    }

    static Map<Object, RealmObject> rows(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Object get(Object row, String field) {
        try {
            Field f = row.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + row.getClass().getSimpleName(), e);
        }
    }

    /** Numbers are keyed by value, whatever their boxed type. */
    private static Object key(Object value) {
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) return null;
        if (type == String.class) return value.toString();
        if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(value.toString());
        if (type == Date.class) {
            return value instanceof Number ? new Date(((Number) value).longValue()) : parseDate(value.toString());
        }
        BigDecimal n = new BigDecimal(value.toString());
        if (type == Long.class || type == long.class) return n.longValue();
        if (type == Integer.class || type == int.class) return n.intValue();
        if (type == Float.class || type == float.class) return n.floatValue();
        return n.doubleValue();
    }

    /** ISO 8601; a time without an offset is local time. */
    static Date parseDate(String text) {
        TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from, LocalDateTime::from);
        ZonedDateTime time = t instanceof ZonedDateTime ? (ZonedDateTime) t : ((LocalDateTime) t).atZone(ZoneId.systemDefault());
        return Date.from(time.toInstant());
    }

    @SuppressWarnings("unchecked")
    static Comparator<Object> order(String field, Sort sort) {
        Comparator<Object> c = Comparator.comparing(row -> (Comparable<Object>) get(row, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return sort == Sort.ASCENDING ? c : c.reversed();
    }

    /** Removes the row, and removes it from every stored row's lists and links. */
    static void delete(RealmObject object) {
        lock.lock();
        try {
            if (!rows(object.getClass()).values().remove(object)) return;
            for (Map<Object, RealmObject> table : tables.values()) {
                for (RealmObject row : table.values()) {
                    for (Field f : fields(row.getClass())) {
                        Object value = f.get(row);
                        if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(item -> item == object);
                        } else if (value == object) {
                            f.set(row, null);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }
}
