/*
 * A process-wide registry that maps a database name to its JoogarDatabase. getDB returns null for
 * a name that was never added, and addDB replaces any earlier entry with the same name.
 */
package net.rallemex.joogar2;

import java.util.HashMap;
import java.util.Map;

public class Joogar {

    private static final Joogar instance = new Joogar();

    private Map<String, JoogarDatabase> databases = new HashMap<>();

    public static Joogar getInstance() {
        return instance;
    }

    public JoogarDatabase getDB(String name) {
        return databases.get(name);
    }

    public void addDB(String name, JoogarDatabase database) {
        databases.put(name, database);
    }
}
