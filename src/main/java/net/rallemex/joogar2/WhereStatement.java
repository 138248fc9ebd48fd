/*
 * Builds a SQL where clause with ? placeholders, keeping its argument strings in the same order. A
 * column is appended first, then appendComparison adds the operator and a placeholder; each
 * further column is joined to the clause with AND.
 */
package net.rallemex.joogar2;

import java.util.ArrayList;
import java.util.List;

public class WhereStatement<W> {

    private StringBuilder where = new StringBuilder();
    private List<String> args = new ArrayList<>();

    protected void appendColumn(String column) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(column);
    }

    /**
     * Booleans are stored as 1 or 0, so true is passed as the argument "1".
     */
    void appendComparison(String operator, Object value) {
        where.append(" ").append(operator).append(" ?");
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        }
        args.add(String.valueOf(value));
    }

    public String getWhere() {
        return where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
