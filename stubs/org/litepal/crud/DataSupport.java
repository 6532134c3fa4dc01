// Stand-in for LitePal's org.litepal.crud.DataSupport (the LitePal ORM is not served by a
// registry): a model class extending it maps to a table of the same name whose columns are its
// non-static int/long/boolean/float/double/String fields (booleans stored as 0/1) plus the
// primary key "id". Values always go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSupport {

    /** Inserts this object and sets its id field; an object that already has an id is updated. */
    public boolean saveFast() {
        SQLiteDatabase db = Connector.getDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(getClass())) {
                put(values, f.getName(), f.get(this));
            }
            long id = getId(this);
            if (id > 0) {
                return update(getClass(), values, id) > 0;
            }
            long row = db.insert(quote(tableName(getClass())), null, values);
            if (row == -1) return false;
            setId(this, row);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes this object's row, keeping its id field; returns the number of rows deleted. */
    public int delete() {
        long id = getId(this);
        if (id <= 0) return 0;
        int rows = Connector.getDatabase().delete(quote(tableName(getClass())), "id = ?",
                new String[]{String.valueOf(id)});
        return rows;
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        ContentValues stored = new ContentValues();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            put(stored, e.getKey(), e.getValue());
        }
        return Connector.getDatabase().update(quote(tableName(modelClass)), stored, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** conditions: a where clause with ? placeholders, then its arguments; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return Connector.getDatabase().delete(quote(tableName(modelClass)), where, args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        List<T> list = new ArrayList<>();
        try (Cursor c = Connector.getDatabase().query(quote(tableName(modelClass)), null, where,
                args(conditions), null, null, orderBy, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columnFields(modelClass);
            while (c.moveToNext()) {
                T model = constructor.newInstance();
                setId(model, c.getLong(c.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) f.set(model, read(c, i, f.getType()));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from a row", e);
        }
        return list;
    }

    /** Booleans become 1/0 both on insert and on update, so reads see the same values. */
    private static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Integer) values.put(key, (Integer) v);
        else if (v instanceof Long) values.put(key, (Long) v);
        else if (v instanceof Float) values.put(key, (Float) v);
        else if (v instanceof Double) values.put(key, (Double) v);
        else values.put(key, v.toString());
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == int.class) return c.getInt(i);
        if (type == long.class) return c.getLong(i);
        if (type == boolean.class) return c.getInt(i) != 0;
        if (type == float.class) return c.getFloat(i);
        if (type == double.class) return c.getDouble(i);
        return c.isNull(i) ? null : c.getString(i);
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The mapped fields of a model class and its superclasses below DataSupport, id excluded. */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                // Only these six types are mapped. Fields of other types, such as wrapper classes,
                // short, char, byte or java.util.Date, are skipped without error in this stub,
                // while LitePal stores them as columns.
                boolean mapped = t == int.class || t == long.class || t == boolean.class
                        || t == float.class || t == double.class || t == String.class;
                if (mapped && !Modifier.isStatic(m) && !Modifier.isTransient(m)
                        && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> k = modelClass; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                // Only a field named id counts as the key here, while LitePal also accepts a field
                // named _id.
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalStateException(modelClass.getName() + " has no id field");
    }

    private static long getId(Object model) {
        try {
            return ((Number) idField(model.getClass()).get(model)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        try {
            if (f.getType() == int.class) f.setInt(model, (int) id);
            else f.setLong(model, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
