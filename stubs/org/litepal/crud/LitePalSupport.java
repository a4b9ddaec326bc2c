// Stand-in for LitePal (org.litepal), which no registry serves: the base class of the app's
// models. It declares no fields, so a model sent on as Gson JSON keeps only its own, id included.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.List;

public abstract class LitePalSupport {

    /** Inserts the model, or updates its row when its id is set and the row exists. */
    public boolean save() {
        long id = getBaseId();
        if (id > 0 && update(id) > 0) {
            return true;
        }
        long newId = LitePal.db(getClass()).insert(getClass().getSimpleName(), null, values());
        setBaseId(newId);
        return newId != -1;
    }

    /** Writes the model's fields, not its id, to the row with that id. */
    public int update(long id) {
        return LitePal.db(getClass()).update(getClass().getSimpleName(), values(), "id=?", new String[]{String.valueOf(id)});
    }

    public int delete() {
        return LitePal.delete(getClass(), getBaseId());
    }

    /** Updates the rows that match the conditions, else inserts. */
    public boolean saveOrUpdate(String... conditions) {
        List<? extends LitePalSupport> rows = LitePal.where(conditions).find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        LitePal.db(getClass()).update(getClass().getSimpleName(), values(), conditions[0], LitePal.args(conditions));
        LitePalSupport first = rows.get(0);
        setBaseId(first.getBaseId());
        return true;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                Object value = field.get(this);
                if (field.getName().equals("id")) {
                    continue;
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private Field idField() throws NoSuchFieldException {
        Field field = getClass().getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    private long getBaseId() {
        try {
            return idField().getLong(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setBaseId(long id) {
        try {
            idField().setLong(this, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
