// Stand-in for LitePal (org.litepal), which no registry serves: a small working replacement over
// android.database.sqlite. Each model class has its own table, named after the class, with a
// column per declared field and its "id" field as the key.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conditions are written as LitePal callers write them: the where clause with ? placeholders
 * first, then its values, which are bound as parameters.
 */
public class LitePal {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static void initialize(Context context) {
        synchronized (tables) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            tables.clear();
        }
    }

    /** The database, with the model's table created on first use. */
    public static SQLiteDatabase db(Class<?> modelClass) {
        synchronized (tables) {
            if (tables.add(modelClass)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : fields(modelClass)) {
                    if (!field.getName().equals("id")) {
                        sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                    }
                }
                database.execSQL(sql.append(")").toString());
            }
            return database;
        }
    }

    /** The model's stored fields: its declared non-static fields (String, int or long). */
    public static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static String[] args(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(modelClass.getSimpleName(), "id=?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(modelClass.getSimpleName(), conditions[0], args(conditions));
    }
}
