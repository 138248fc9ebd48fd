/*
 * Marks an entity field whose column becomes part of its table's primary key.
 */
package net.rallemex.joogar2.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
