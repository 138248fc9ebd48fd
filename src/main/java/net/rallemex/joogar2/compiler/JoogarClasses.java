/*
 * Names the runtime and Android types that generated code refers to, so the processor can build
 * JavaPoet type references for them. Each ClassName is given by package and simple name, so no
 * class has to be loaded to create it. The constants cover fixed types, and the static methods
 * fill in type parameters for a given entity, such as ColumnProperty<Note> or FindStatement<Note,
 * NoteWhere>.
 */
package net.rallemex.joogar2.compiler;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

public class JoogarClasses {

    /**
     * Must match the package that holds the runtime classes, such as Joogar and JoogarDatabase.
     */
    public static final String runtimePackage = "net.rallemex.joogar2";
    /**
     * JoogarRecord, JoogarSchema and each where class are written to this package through
     * JoogarProcessor.generatedFile.
     */
    public static final String generatedPackage = "net.rallemex.joogar2.generated";

    public static final ClassName androidSQLiteStatement = ClassName.get("android.database.sqlite", "SQLiteStatement");
    public static final ClassName androidContentValues = ClassName.get("android.content", "ContentValues");

    public static final ClassName joogar = ClassName.get(runtimePackage, "Joogar");
    public static final ClassName joogarDatabase = ClassName.get(runtimePackage, "JoogarDatabase");
    public static final ClassName joogarDatabaseResult = ClassName.get(runtimePackage, "JoogarDatabaseResult");
    public static final ClassName tableJoogar = ClassName.get(runtimePackage, "TableJoogar");
    public static final ClassName tableIndex = ClassName.get(runtimePackage, "TableIndex");

    public static TypeName columnProperty(TypeName entity) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "ColumnProperty"), entity);
    }

    public static TypeName entityBuilder(TypeName entity) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "EntityBuilder"), entity);
    }

    public static TypeName joogarCursor(TypeName entity) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "JoogarCursor"), entity);
    }

    /**
     * The where type takes the place of FindStatement's W, which must be a WhereStatement of
     * itself.
     */
    public static TypeName findStatement(TypeName entity, ClassName where) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "FindStatement"), entity, where);
    }

    public static TypeName whereStatement(ClassName where) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "WhereStatement"), where);
    }

    /**
     * Produces Comparator<NoteWhere, T>, where value is the T that each comparison accepts.
     */
    public static TypeName comparator(ClassName where, TypeName value) {
        return ParameterizedTypeName.get(ClassName.get(runtimePackage, "Comparator"), where, value);
    }

    /**
     * For entity Note, this gives net.rallemex.joogar2.generated.NoteWhere.
     */
    public static ClassName entityWhere(String entityName) {
        return ClassName.get(generatedPackage, entityName + "Where");
    }
}
