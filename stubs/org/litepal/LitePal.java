// Stand-in for LitePal (org.litepal), which no registry serves: a small working replacement over
// android.database.sqlite. Each model class gets its own table, named after the class's simple name.
package org.litepal;

import android.content.Context;

/**
 * Entry point: opens the database and runs queries and deletes by class.
 * Conditions are written as LitePal callers write them: the first element is the SQL where clause
 * with ? placeholders, the remaining elements are its arguments, bound as parameters.
 */
public final class LitePal {

    private LitePal() {
    }

    /**
     * Opens (or reopens) the database "litepal.db" for the given context. Called from
     * Application.onCreate; a new Application gets a fresh handle.
     */
    public static void initialize(Context context) {
        LitePalDatabase.open(context);
    }

    /** Starts a query; find or findFirst then runs it. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the row of modelClass with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        String table = LitePalDatabase.table(modelClass);
        return LitePalDatabase.db().delete(table, "id=?", new String[]{String.valueOf(id)});
    }

    /** Deletes the rows of modelClass that match the conditions (all rows when none are given). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = LitePalDatabase.table(modelClass);
        return LitePalDatabase.db().delete(table, LitePalDatabase.clause(conditions),
                LitePalDatabase.args(conditions));
    }
}
