/*
 * Inserts one object per call through a shared prepared statement: insert acquires it, has the
 * subclass's bind fill its parameters and executes it. The statement is released in finally, even
 * when bind or execution throws.
 */
package app.db.statement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public abstract class InsertionAdapter extends SharedSQLiteStatement {
    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SupportSQLiteStatement support_sqlite_statement, Object obj);

    public final void insert(Object obj) {
        SupportSQLiteStatement acquire = acquire();
        try {
            bind(acquire, obj);
            acquire.executeInsert();
        } finally {
            release(acquire);
        }
    }
}
