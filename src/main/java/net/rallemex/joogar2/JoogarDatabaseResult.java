/*
 * An Android Cursor wrapper that adds a boolean next step, true while a row remains. It also hands
 * itself to a JoogarCursor, which turns rows into entities.
 */
package net.rallemex.joogar2;

import android.database.Cursor;
import android.database.CursorWrapper;

public class JoogarDatabaseResult extends CursorWrapper {

    public JoogarDatabaseResult(Cursor cursor) {
        super(cursor);
    }

    public boolean next() {
        return moveToNext();
    }

    public <T> JoogarCursor<T> toJoogarCursor(EntityBuilder<T> entityBuilder) {
        return new JoogarCursor<>(this, entityBuilder);
    }
}
