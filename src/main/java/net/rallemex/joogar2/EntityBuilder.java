/*
 * Turns the row that a result currently points at into one entity of type T.
 */
package net.rallemex.joogar2;

public interface EntityBuilder<T> {
    T get(JoogarDatabaseResult result);
}
