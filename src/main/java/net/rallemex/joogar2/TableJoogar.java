/*
 * Builds the SQL that creates one table and its indexes. Columns are added one at a time, in
 * order. primaryKeyCount, given up front, chooses between a PRIMARY KEY marker on the lone key
 * column and a composite PRIMARY KEY clause at the end. Every statement uses IF NOT EXISTS, so
 * running them against an existing database leaves its tables and indexes as they are.
 */
package net.rallemex.joogar2;

import java.util.ArrayList;
import java.util.List;

public class TableJoogar {

    private String name;
    private List<TableIndex> indexes;
    /**
     * Must equal the number of addColumn calls made with primaryKey set to true, or the key
     * definition will not match the columns.
     */
    private int primaryKeyCount;
    private List<String> columns = new ArrayList<>();
    private List<String> primaryKeys = new ArrayList<>();

    public TableJoogar(String name, String entityName, List<TableIndex> indexes, int primaryKeyCount) {
        this.name = name;
        this.indexes = indexes;
        this.primaryKeyCount = primaryKeyCount;
    }

    public void addColumn(String name, String sqlType, boolean primaryKey) {
        if (primaryKey) {
            primaryKeys.add(name);
        }
        // a single INTEGER PRIMARY KEY is the row id
        columns.add(name + " " + sqlType + (primaryKey && primaryKeyCount == 1 ? " PRIMARY KEY" : ""));
    }

    String getCreateTableStatement() {
        String definitions = String.join(", ", columns);
        // Keys a and b give, for example, "a INTEGER, b TEXT, PRIMARY KEY (a, b)"; with a single
        // key, the marker is already on that key's column.
        if (primaryKeyCount > 1) {
            definitions += ", PRIMARY KEY (" + String.join(", ", primaryKeys) + ")";
        }
        return "CREATE TABLE IF NOT EXISTS " + name + " (" + definitions + ")";
    }

    List<String> getCreateIndexStatements() {
        List<String> statements = new ArrayList<>();
        if (indexes != null) {
            for (TableIndex index : indexes) {
                // An index on title in table notes becomes CREATE INDEX IF NOT EXISTS notes_title
                // ON notes (title); the index name joins the table and column names with
                // underscores.
                statements.add("CREATE " + (index.unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
                        + name + "_" + String.join("_", index.columns)
                        + " ON " + name + " (" + String.join(", ", index.columns) + ")");
            }
        }
        return statements;
    }
}
