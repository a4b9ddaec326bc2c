// Stand-in for LitePal (org.litepal), which no registry serves: the query object returned by
// LitePal.where, running a SELECT on the model's table through android.database.sqlite.
package org.litepal;

import java.util.List;

/** A where clause with its arguments, waiting for the model class to query. */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** All matching rows of the model's table, in insertion (id) order. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDatabase.query(modelClass, LitePalDatabase.clause(conditions),
                LitePalDatabase.args(conditions), null);
    }

    /** The first matching row (lowest id), or null when none matches. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = LitePalDatabase.query(modelClass, LitePalDatabase.clause(conditions),
                LitePalDatabase.args(conditions), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
