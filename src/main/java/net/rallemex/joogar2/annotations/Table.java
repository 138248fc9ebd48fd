/*
 * Marks a class as a stored entity. An empty name means the class's simple name is used, and
 * database names the database file.
 */
package net.rallemex.joogar2.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";

    String database() default "joogar.db";
}
