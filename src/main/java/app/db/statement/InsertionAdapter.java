package app.db.statement;

import sqlite.SqlStatement;

import androidx.room.h_2;

/**
 * Inserts one object per call through a statement that is borrowed and handed back.
 */
public abstract class InsertionAdapter extends SharedStatement {
    public InsertionAdapter(h_2 database) {
        super(database);
    }

    /**
     * Must bind every placeholder of the statement from the object.
     */
    protected abstract void bind(SqlStatement support_sqlite_statement, Object obj);

    public final void insert(Object obj) {
        SqlStatement acquire = acquire();
        try {
            bind(acquire, obj);
            acquire.executeInsert();
        } finally {
            // Runs even when binding or the insert throws, so the statement is always released.
            release(acquire);
        }
    }
}
