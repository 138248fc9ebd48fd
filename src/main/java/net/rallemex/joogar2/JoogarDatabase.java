/*
 * Wraps one Android SQLite database, opened or created by name in the app's private storage. It
 * forwards inserts, updates, deletes, queries, compiled statements and transactions to that
 * database unchanged, except that queries come back as a JoogarDatabaseResult. addTable runs a
 * table's CREATE TABLE statement before its CREATE INDEX statements, so each index finds its table
 * already in place.
 */
package net.rallemex.joogar2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class JoogarDatabase {

    private SQLiteDatabase database;

    /**
     * MODE_PRIVATE keeps the database file accessible only to this app; the null factory means
     * default cursors are used.
     */
    public JoogarDatabase(Context context, String name) {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    public void addTable(TableJoogar table) {
        database.execSQL(table.getCreateTableStatement());
        for (String index : table.getCreateIndexStatements()) {
            database.execSQL(index);
        }
    }

    /**
     * Callers fill the returned statement's ? slots with bind calls, counting the slots from 1.
     */
    public SQLiteStatement compileStatement(String sql) {
        return database.compileStatement(sql);
    }

    /**
     * Calls must come in this order: beginTransaction, then setTransactionSuccessful only if all
     * the work succeeded, then endTransaction, which commits when the transaction is marked
     * successful and rolls back otherwise.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    /**
     * Returns the number of rows that changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    /**
     * Returns the number of rows deleted; a null whereClause deletes every row.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Any of selection, groupBy, having or orderBy may be null to leave that clause out.
     */
    public JoogarDatabaseResult query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new JoogarDatabaseResult(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    /**
     * limit is the text of a LIMIT clause, such as "10", or "5,10" to skip five rows and then take
     * ten.
     */
    public JoogarDatabaseResult query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new JoogarDatabaseResult(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }
}
