/*
 * Pairs a query result with an entity builder so callers can step through rows as entities. Each
 * call to next advances the result once, and close releases the underlying cursor.
 */
package net.rallemex.joogar2;

public class JoogarCursor<T> {

    private JoogarDatabaseResult result;
    private EntityBuilder<T> entityBuilder;

    public JoogarCursor(JoogarDatabaseResult result, EntityBuilder<T> entityBuilder) {
        this.result = result;
        this.entityBuilder = entityBuilder;
    }

    /** The next entity, or null after the last. */
    public T next() {
        return result.next() ? entityBuilder.get(result) : null;
    }

    public void close() {
        result.close();
    }
}
