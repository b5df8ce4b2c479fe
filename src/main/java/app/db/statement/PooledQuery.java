/*
 * Reusable SQL query that records its arguments by position and replays them onto a real statement
 * in bindTo. Instances come from acquire, which reuses the pooled instance with the smallest
 * capacity that is at least the request, or else creates one. release puts the instance back under
 * its capacity and prunes the pool. Only access to the shared pool is synchronized, on QUERY_POOL;
 * the binding arrays of an instance are not.
 */
package app.db.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Pool keyed by capacity; it holds at most one query per capacity, because put replaces any
     * entry with the same key.
     */
    static final TreeMap QUERY_POOL = new TreeMap();
    private volatile String sql;
    final int capacity;
    /**
     * Number of positions bindTo replays, from 1 to argCount.
     */
    int argCount;
    // Per position: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] bindingTypes;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    public static PooledQuery acquire(String sql, int capacity) {
        TreeMap treeMap = QUERY_POOL;
        synchronized (treeMap) {
            // ceilingEntry picks the smallest pooled capacity that is at least the request: with
            // capacities 4 and 8 pooled, a request for 5 takes the 8 and removes it from the pool.
            Map.Entry entry = treeMap.ceilingEntry(capacity);
            if (entry != null) {
                treeMap.remove(entry.getKey());
                PooledQuery query = (PooledQuery) entry.getValue();
                query.init(sql, capacity);
                return query;
            }
        }
        // Created outside the lock because a new instance is not yet shared with anyone.
        PooledQuery query = new PooledQuery(capacity);
        query.init(sql, capacity);
        return query;
    }

    private PooledQuery(int capacity) {
        this.capacity = capacity;
        // Arrays get capacity + 1 slots because binding positions are 1-based and index 0 stays
        // unused.
        int i = capacity + 1;
        this.bindingTypes = new int[i];
        this.longArgs = new long[i];
        this.doubleArgs = new double[i];
        this.stringArgs = new String[i];
        this.blobArgs = new byte[i][];
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    public void release() {
        TreeMap treeMap = QUERY_POOL;
        synchronized (treeMap) {
            treeMap.put(this.capacity, this);
            prune();
        }
    }

    // Once the pool holds more than 15 queries, drops the largest ones down to 10.
    private static void prune() {
        TreeMap treeMap = QUERY_POOL;
        if (treeMap.size() > 15) {
            // Since release adds one entry before pruning, a pool that reaches 16 entries loses 6,
            // taken from the highest capacities by the descending key iterator.
            int size = treeMap.size() - 10;
            Iterator it = treeMap.descendingKeySet().iterator();
            while (true) {
                int i = size - 1;
                if (size > 0) {
                    it.next();
                    it.remove();
                    size = i;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // A position whose stored type is none of 1 to 5, such as one never bound on a fresh
        // instance (type 0), is skipped and not bound.
        for (int i = 1; i <= this.argCount; i++) {
            int i2 = this.bindingTypes[i];
            if (i2 == 1) {
                statement.bindNull(i);
            } else if (i2 == 2) {
                statement.bindLong(i, this.longArgs[i]);
            } else if (i2 == 3) {
                statement.bindDouble(i, this.doubleArgs[i]);
            } else if (i2 == 4) {
                statement.bindString(i, this.stringArgs[i]);
            } else if (i2 == 5) {
                statement.bindBlob(i, this.blobArgs[i]);
            }
        }
    }

    @Override
    public void bindNull(int position) {
        this.bindingTypes[position] = 1;
    }

    @Override
    public void bindLong(int position, long value) {
        this.bindingTypes[position] = 2;
        this.longArgs[position] = value;
    }

    @Override
    public void bindDouble(int position, double value) {
        this.bindingTypes[position] = 3;
        this.doubleArgs[position] = value;
    }

    @Override
    public void bindString(int position, String value) {
        this.bindingTypes[position] = 4;
        this.stringArgs[position] = value;
    }

    @Override
    public void bindBlob(int position, byte[] value) {
        this.bindingTypes[position] = 5;
        this.blobArgs[position] = value;
    }

    @Override
    public void clearBindings() {
        // Every position binds null until it is bound again.
        java.util.Arrays.fill(this.bindingTypes, 1);
        // Dropping the string and blob references lets them be collected while the query sits in
        // the pool; the long and double slots stay as they are, since type 1 ignores them.
        java.util.Arrays.fill(this.stringArgs, null);
        java.util.Arrays.fill(this.blobArgs, null);
    }

    @Override
    public void close() {
    }
}
