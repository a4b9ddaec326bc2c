// Stand-in for LitePal (org.litepal), which no registry serves: the shared table mapping of this
// small replacement over android.database.sqlite. Public only because org.litepal.crud uses it;
// the app does not call it.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLiteDatabase per LitePal.initialize, and the reflection that maps a model class to its
 * table: one column per declared non-static, non-transient field of a supported type (String to
 * TEXT; int, long, short, boolean and their boxes to INTEGER; float, double and boxes to REAL), and
 * the model's own "id" field as INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public final class LitePalDatabase {

    static final String NAME = "litepal.db";
    private static final String ID = "id";

    private static final Object LOCK = new Object();
    private static SQLiteDatabase database;
    /** Tables created (or checked) since the last open. */
    private static final Set<String> readyTables = new HashSet<String>();
    private static final Map<Class<?>, List<Field>> columnCache = new ConcurrentHashMap<Class<?>, List<Field>>();
    private static final Map<Class<?>, Field> idCache = new ConcurrentHashMap<Class<?>, Field>();

    private LitePalDatabase() {
    }

    static void open(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        SQLiteDatabase opened = app.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
        synchronized (LOCK) {
            // The previous handle is left to its own context (threads of an earlier Application
            // may still hold it); every later call uses the new one.
            database = opened;
            readyTables.clear();
        }
    }

    public static SQLiteDatabase db() {
        synchronized (LOCK) {
            if (database == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            return database;
        }
    }

    /** The table name of modelClass, creating the table (and any missing column) on first use. */
    public static String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        synchronized (LOCK) {
            SQLiteDatabase db = db();
            if (readyTables.contains(table)) {
                return table;
            }
            idField(modelClass);
            List<Field> fields = columns(modelClass);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                    .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(")").toString());
            // A table left by an older model keeps its rows; new fields become new columns.
            Set<String> existing = new HashSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            } finally {
                c.close();
            }
            for (Field f : fields) {
                if (!existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" "
                            + sqlType(f.getType()));
                }
            }
            readyTables.add(table);
            return table;
        }
    }

    /** Stored fields of modelClass other than id, superclass fields first. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> cached = columnCache.get(modelClass);
        if (cached != null) {
            return cached;
        }
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase(ID) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        columnCache.put(modelClass, fields);
        return fields;
    }

    /** The model's "id" field (a long, Long, int or Integer declared in the model). */
    public static Field idField(Class<?> modelClass) {
        Field cached = idCache.get(modelClass);
        if (cached != null) {
            return cached;
        }
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(ID);
                f.setAccessible(true);
                idCache.put(modelClass, f);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException(modelClass.getName() + " declares no id field");
    }

    public static long getId(Object model) {
        try {
            Object v = idField(model.getClass()).get(model);
            return v == null ? 0 : ((Number) v).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setId(Object model, long id) {
        Field f = idField(model.getClass());
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(model, Integer.valueOf((int) id));
            } else {
                f.set(model, Long.valueOf(id));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The model's stored fields (not its id) as column values. */
    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Ids of the rows of modelClass matching clause, in id order. */
    public static List<Long> ids(Class<?> modelClass, String clause, String[] args) {
        String table = table(modelClass);
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db().query("\"" + table + "\"", new String[]{ID}, clause, args, null, null, ID);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Rows of modelClass matching clause, in id order, as new model objects. */
    public static <T> List<T> query(Class<T> modelClass, String clause, String[] args, String limit) {
        String table = table(modelClass);
        List<Field> fields = columns(modelClass);
        Field idField = idField(modelClass);
        String[] cols = new String[fields.size() + 1];
        cols[0] = ID;
        for (int i = 0; i < fields.size(); i++) {
            cols[i + 1] = fields.get(i).getName();
        }
        List<T> result = new ArrayList<T>();
        Cursor c = db().query("\"" + table + "\"", cols, clause, args, null, null, ID, limit);
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                read(c, 0, idField, model);
                for (int i = 0; i < fields.size(); i++) {
                    read(c, i + 1, fields.get(i), model);
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        } finally {
            c.close();
        }
        return result;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static void read(Cursor c, int index, Field f, Object model) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(model, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(model, c.getString(index));
        } else if (t == int.class || t == Integer.class) {
            f.set(model, c.getInt(index));
        } else if (t == long.class || t == Long.class) {
            f.set(model, c.getLong(index));
        } else if (t == short.class || t == Short.class) {
            f.set(model, c.getShort(index));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(model, c.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(model, c.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            f.set(model, c.getDouble(index));
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }
}
