/*
 * Holds the column list and the uniqueness flag of one index, for TableJoogar to emit.
 */
package net.rallemex.joogar2;

public class TableIndex {

    String[] columns;
    boolean unique;

    public TableIndex(String[] columns, boolean unique) {
        this.columns = columns;
        this.unique = unique;
    }
}
