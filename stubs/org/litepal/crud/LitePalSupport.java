// Stand-in for LitePal (org.litepal), which no registry serves: the base class of the app's
// models in this small working replacement over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePalDatabase;

import java.util.List;

/**
 * Base of the app's models. Declares no instance fields on purpose: models travel as Gson JSON and
 * only their own fields (including their "id") must be serialized. The row identity is the
 * model's own "id" field.
 */
public abstract class LitePalSupport {

    private static final String TAG = "LitePal";

    /**
     * Inserts this model, or updates its row when its id is set and the row exists. After an
     * insert the id field holds the new row id. Returns false when the database refuses.
     */
    public boolean save() {
        try {
            String table = LitePalDatabase.table(getClass());
            SQLiteDatabase db = LitePalDatabase.db();
            ContentValues values = LitePalDatabase.values(this);
            long id = LitePalDatabase.getId(this);
            if (id > 0 && db.update(table, values, "id=?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            long newId = db.insertOrThrow(table, "id", values);
            LitePalDatabase.setId(this, newId);
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "save failed for " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /** Writes this model's fields (not its id) to the row with the given id; returns rows changed. */
    public int update(long id) {
        String table = LitePalDatabase.table(getClass());
        return LitePalDatabase.db().update(table, LitePalDatabase.values(this), "id=?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes the row with this model's id; returns rows deleted (0 when it was never saved). */
    public int delete() {
        long id = LitePalDatabase.getId(this);
        if (id <= 0) {
            return 0;
        }
        String table = LitePalDatabase.table(getClass());
        return LitePalDatabase.db().delete(table, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Updates every row matching the conditions (clause first, then its arguments) with this
     * model's fields, taking the first match's id; inserts when nothing matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        try {
            String clause = conditions[0];
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            List<Long> ids = LitePalDatabase.ids(getClass(), clause, args);
            if (ids.isEmpty()) {
                LitePalDatabase.setId(this, 0);
                return save();
            }
            String table = LitePalDatabase.table(getClass());
            LitePalDatabase.db().update(table, LitePalDatabase.values(this), clause, args);
            LitePalDatabase.setId(this, ids.get(0));
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "saveOrUpdate failed for " + getClass().getSimpleName(), e);
            return false;
        }
    }
}
