/*
 * Finishes one comparison in a where chain. Each method appends its SQL operator and a bound value
 * to the shared WhereStatement, then returns that same statement so the chain can continue.
 */
package net.rallemex.joogar2;

public class Comparator<W extends WhereStatement<W>, T> {

    private W where;

    public Comparator(W where) {
        this.where = where;
    }

    public W equal(T value) {
        return compare("=", value);
    }

    public W notEqual(T value) {
        return compare("!=", value);
    }

    public W greaterThan(T value) {
        return compare(">", value);
    }

    public W lessThan(T value) {
        return compare("<", value);
    }

    private W compare(String operator, T value) {
        where.appendComparison(operator, value);
        return where;
    }
}
