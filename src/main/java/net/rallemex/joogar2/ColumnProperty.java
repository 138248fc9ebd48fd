/*
 * Holds a column name so code can pass typed column references, such as the column given to
 * FindStatement.orderBy.
 */
package net.rallemex.joogar2;

public class ColumnProperty<T> {

    private String name;

    public ColumnProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
