/*
 * Collects a table, its columns, an optional where condition and an optional order column, then
 * runs one query and reads every row into a list through the entity builder. where and orderBy may
 * be called in either order, or not at all, before list.
 */
package net.rallemex.joogar2;

import java.util.ArrayList;
import java.util.List;

public class FindStatement<T, W extends WhereStatement<W>> {

    private EntityBuilder<T> entityBuilder;
    private JoogarDatabase database;
    private String table;
    private String[] columns;
    private W where;
    private String orderBy;

    public FindStatement(EntityBuilder<T> entityBuilder, JoogarDatabase database, String table, String[] columns) {
        this.entityBuilder = entityBuilder;
        this.database = database;
        this.table = table;
        this.columns = columns;
    }

    public FindStatement<T, W> where(W where) {
        this.where = where;
        return this;
    }

    public FindStatement<T, W> orderBy(ColumnProperty<T> column) {
        this.orderBy = column.getName();
        return this;
    }

    /**
     * Without a where, both the selection and its arguments pass as null, so the query has no
     * condition and returns every row.
     */
    public List<T> list() {
        JoogarCursor<T> cursor = database.query(table, columns,
                where == null ? null : where.getWhere(), where == null ? null : where.getArgs(),
                null, null, orderBy).toJoogarCursor(entityBuilder);
        List<T> result = new ArrayList<>();
        // cursor.next returns null once the rows run out, which ends the loop; the cursor is then
        // closed before the list is returned.
        for (T entity = cursor.next(); entity != null; entity = cursor.next()) {
            result.add(entity);
        }
        cursor.close();
        return result;
    }
}
