/*
 * Collects one annotated entity's table name, columns and primary keys, then uses JavaPoet to emit
 * Java source from them: a static helper class named after the entity plus a Table suffix, a
 * where-builder class, static forwarders to the helper, and a code block that builds and registers
 * a table descriptor. Callers first fill the model through addColumn and only then ask for
 * generated code, because every generator reads the same columns map and primary-key list. The SQL
 * column list, the columns array, the row-reading builder and the insert binder each walk the
 * columns map, so their positions line up because the map is not changed between them. The
 * generated helper caches four compiled statements in static fields, compiles each on first use
 * against the database returned by getDatabase(), and releases them in close().
 */
package net.rallemex.joogar2.compiler;

import com.squareup.javapoet.ArrayTypeName;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

import net.rallemex.joogar2.annotations.TableIndex;
import net.rallemex.joogar2.annotations.TableIndexes;

/**
 * After construction addColumn is the only method that changes this model, and none of the
 * generators modify it, so one instance can produce every output in any order.
 */
public class TableEntity {

    /**
     * Table name, written verbatim into every generated SQL string and query call, and the base of
     * the index list variable name in createTableBlock.
     */
    private String name;
    /**
     * Entity simple name; it gives the helper class name, the where-class type through
     * JoogarClasses.entityWhere, and, with its first letter lowercased, generated parameter and
     * local names.
     */
    private String entityName;
    /**
     * Type of the entity as written into generated code: parameter and return types, and the type
     * the generated row builder creates with a no-arg constructor.
     */
    private TypeName typeName;
    /**
     * Its enclosing element must be a package, because the constructor casts it to PackageElement
     * to derive the helper's package; a nested entity type would fail that cast.
     */
    private TypeElement typeElement;
    /**
     * Columns keyed by column name; a HashMap, so iteration order is not insertion order, but it
     * stays the same from one generator to the next as long as no column is added in between.
     */
    private Map<String, Column> columns;
    /**
     * Primary-key columns in the order addColumn received them; this order fixes the WHERE clause,
     * the bind positions after the SET values, and the parameter order of findBy, deleteBy and
     * bindDeleteStatement.
     */
    private List<Column> primaryKeys;

    /**
     * Fully qualified name of the generated helper, shared by createTableHelperFile and by the
     * forwarders from createJoogarRecordMethods.
     */
    private ClassName helperClass;
    /**
     * Single and grouped index annotations; either may be null, and createTableBlock emits index
     * code only when at least one is present.
     */
    private TableIndex tableIndex;
    private TableIndexes tableIndexes;

    /**
     * Starts with an empty column map and key list; columns arrive later through addColumn.
     */
    public TableEntity(String name, String entityName, TypeName typeName, TypeElement typeElement, TableIndex tableIndex, TableIndexes tableIndexes) {
        this.name = name;
        this.entityName = entityName;
        this.typeName = typeName;
        this.typeElement = typeElement;
        this.columns = new HashMap<>();
        this.primaryKeys = new ArrayList<>();
        this.tableIndex = tableIndex;
        this.tableIndexes = tableIndexes;

        // Example: an entity element in package com.example with entityName Note yields
        // com.example.NoteTable; appending an empty string turns the qualified Name into a String.
        helperClass = ClassName.get(((PackageElement) typeElement.getEnclosingElement()).getQualifiedName() + "", entityName + "Table");
    }

    /**
     * Returns false and keeps the existing column when the name is already taken, so the first
     * registration wins and a duplicate never reaches primaryKeys. A key column is stored both in
     * the map and in primaryKeys.
     */
    public boolean addColumn(String name, Column column) {
        if (columns.get(name) != null) {
            return false;
        }
        columns.put(name, column);
        if (column.isPrimaryKey()) {
            primaryKeys.add(column);
        }

        return true;
    }

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return entityName;
    }

    public TypeName getTypeName() {
        return typeName;
    }

    public TypeElement getTypeElement() {
        return typeElement;
    }

    /**
     * Live view of the map's values; every generator iterates it, so its order defines column
     * positions in the generated code.
     */
    public Collection<Column> getColumns() {
        return columns.values();
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    public List<Column> getPrimaryKeys() {
        return primaryKeys;
    }

    public ClassName getHelperClass() {
        return helperClass;
    }

    /**
     * Assembles the whole helper class: name getters, the columns array, four lazily compiled
     * statements, column property fields, the row builder, binders, save, delete and find methods,
     * where, getDatabase and close. Generated methods refer to one another only by name, so the
     * order members are added changes layout, not behaviour.
     */
    public JavaFile createTableHelperFile(String dbName) {
        TypeSpec.Builder clazz = TypeSpec.classBuilder(helperClass.simpleName())
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL);

        // The database name passed in is baked into the generated method as a string constant.
        MethodSpec getDatabaseName = MethodSpec.methodBuilder("getDatabaseName")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(String.class)
                .addStatement("return $S", dbName)
                .build();
        clazz.addMethod(getDatabaseName);

        MethodSpec getTableName = MethodSpec.methodBuilder("getName")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(String.class)
                .addStatement("return $S", name)
                .build();
        clazz.addMethod(getTableName);

        // Initializer for a public static String[] of column names in map order; find() and findBy
        // pass this array as the projection, so position i in a result row is the column the
        // entity builder reads at index i.
        CodeBlock.Builder columnsInitializer = CodeBlock.builder()
                .add("new $T[]{\n", ClassName.get(String.class))
                .indent();
        for (Column column : getColumns()) {
            columnsInitializer.add("$S,\n", column.getName());
        }
        columnsInitializer.unindent();
        columnsInitializer.add("}");

        FieldSpec columns = FieldSpec.builder(ArrayTypeName.of(ClassName.get(String.class)), "columns", Modifier.PUBLIC, Modifier.STATIC)
                .initializer(columnsInitializer.build())
                .build();
        clazz.addField(columns);

        // Four private static statement slots start as null and are filled lazily by their
        // getters; close() is the only generated code that resets them.
        FieldSpec statement = FieldSpec.builder(JoogarClasses.androidSQLiteStatement, "insertStatement", Modifier.PRIVATE, Modifier.STATIC)
                .initializer("null")
                .build();
        clazz.addField(statement);

        statement = FieldSpec.builder(JoogarClasses.androidSQLiteStatement, "insertOrReplaceStatement", Modifier.PRIVATE, Modifier.STATIC)
                .initializer("null")
                .build();
        clazz.addField(statement);

        statement = FieldSpec.builder(JoogarClasses.androidSQLiteStatement, "updateStatement", Modifier.PRIVATE, Modifier.STATIC)
                .initializer("null")
                .build();
        clazz.addField(statement);

        statement = FieldSpec.builder(JoogarClasses.androidSQLiteStatement, "deleteStatement", Modifier.PRIVATE, Modifier.STATIC)
                .initializer("null")
                .build();
        clazz.addField(statement);

        // Builds the column list and the same number of placeholders in one loop so both stay
        // aligned. Example: columns id and title in table notes give INSERT INTO notes (id, title)
        // VALUES (?, ?).
        int i = 0;
        String columnNames = "(";
        String values = "(";
        for (Column column : getColumns()) {
            // The separator goes before every item except the first, so no trailing comma appears.
            if (i > 0) {
                columnNames += ", ";
                values += ", ";
            }
            columnNames += column.getName();
            values += "?";
            i++;
        }
        columnNames += ")";
        values += ")";
        String insertStmt = "INSERT INTO " + getName() + " " + columnNames + " VALUES " + values;

        // Compiles on the first call and reuses the cached statement afterwards; the statement
        // stays tied to whatever getDatabase() returned at that first call until close() clears
        // it.
        MethodSpec.Builder getInsertStatement = MethodSpec.methodBuilder("getInsertStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(JoogarClasses.androidSQLiteStatement)
                .beginControlFlow("if (insertStatement == null)")
                    .addStatement("insertStatement = $L.compileStatement($S)", "getDatabase()", insertStmt)
                .endControlFlow()
                .addStatement("return insertStatement");
        clazz.addMethod(getInsertStatement.build());

        // Same column list and placeholders as the plain insert, so bindInsertStatement serves
        // both statements.
        String insertReplaceStmt = "INSERT OR REPLACE INTO " + getName() + " " + columnNames + " VALUES " + values;

        MethodSpec.Builder getInsertReplaceStatement = MethodSpec.methodBuilder("getInsertOrReplaceStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(JoogarClasses.androidSQLiteStatement)
                .beginControlFlow("if (insertOrReplaceStatement == null)")
                    .addStatement("insertOrReplaceStatement = $L.compileStatement($S)", "getDatabase()", insertReplaceStmt)
                .endControlFlow()
                .addStatement("return insertOrReplaceStatement");
        clazz.addMethod(getInsertReplaceStatement.build());

        // Primary keys joined with AND; two keys a and b give a = ? AND b = ?. The same clause
        // ends both the update and the delete statement.
        String where = "";
        i = 0;
        for (Column column : getPrimaryKeys()) {
            if (i > 0) {
                where += " AND ";
            }
            where += column.getName() + " = ?";
            i++;
        }

        // SET list of every non-key column; example: columns id (key), title and body give title =
        // ?, body = ?.
        String columnNamesWithValues = "";
        i = 0;
        for (Column column : getColumns()) {
            if (column.isPrimaryKey()) {
                continue;
            }

            if (i > 0) {
                columnNamesWithValues += ", ";
            }
            columnNamesWithValues += column.getName() + " = ?";
            i++;
        }

        // With the example above this gives UPDATE notes SET title = ?, body = ? WHERE id = ?; the
        // SET placeholders come first, which is why bindUpdateStatement binds non-key columns
        // before keys.
        String updateStmt = "UPDATE " + getName() + " SET " + columnNamesWithValues + " WHERE " + where;
        String deleteStmt = "DELETE FROM " + getName() + " WHERE " + where;

        MethodSpec.Builder getUpdateStatement = MethodSpec.methodBuilder("getUpdateStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(JoogarClasses.androidSQLiteStatement)
                .beginControlFlow("if (updateStatement == null)")
                    .addStatement("updateStatement = $L.compileStatement($S)", "getDatabase()", updateStmt)
                .endControlFlow()
                .addStatement("return updateStatement");
        clazz.addMethod(getUpdateStatement.build());

        MethodSpec.Builder getDeleteStatement = MethodSpec.methodBuilder("getDeleteStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(JoogarClasses.androidSQLiteStatement)
                .beginControlFlow("if (deleteStatement == null)")
                    .addStatement("deleteStatement = $L.compileStatement($S)", "getDatabase()", deleteStmt)
                .endControlFlow()
                .addStatement("return deleteStatement");
        clazz.addMethod(getDeleteStatement.build());

        // One property field per column, each typed through JoogarClasses.columnProperty for this
        // entity type.
        for (Column column : getColumns()) {
            clazz.addField(column.createTableHelperProperty(JoogarClasses.columnProperty(typeName)));
        }

        // The row builder must exist as a static field named entityBuilder because find() and
        // findBy pass it by that name.
        clazz.addField(getEntityBuilderField());
        clazz.addMethods(createStatementBinders());

        // Closes and nulls each cached statement that exists; the null checks make repeated calls
        // harmless, and nulling lets the next getter compile a fresh statement.
        MethodSpec.Builder close = MethodSpec.methodBuilder("close")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .beginControlFlow("if (insertStatement != null)")
                    .addStatement("insertStatement.close()")
                    .addStatement("insertStatement = null")
                .endControlFlow()
                .beginControlFlow("if (insertOrReplaceStatement != null)")
                    .addStatement("insertOrReplaceStatement.close()")
                    .addStatement("insertOrReplaceStatement = null")
                .endControlFlow()
                .beginControlFlow("if (updateStatement != null)")
                    .addStatement("updateStatement.close()")
                    .addStatement("updateStatement = null")
                .endControlFlow()
                .beginControlFlow("if (deleteStatement != null)")
                    .addStatement("deleteStatement.close()")
                    .addStatement("deleteStatement = null")
                .endControlFlow();

        // Hands out a new where builder on each call, so conditions never carry over between
        // queries.
        MethodSpec.Builder getWhere = MethodSpec.methodBuilder("where")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(JoogarClasses.entityWhere(entityName))
                .addStatement("return new $T()", JoogarClasses.entityWhere(entityName));

        // Looks the database up by the dbName baked in at generation time on every call; all
        // generated data methods reach the database only through this method.
        MethodSpec.Builder getDatabase = MethodSpec.methodBuilder("getDatabase")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(JoogarClasses.joogarDatabase)
                .addStatement("return $T.getInstance().getDB($S)", JoogarClasses.joogar, dbName);

        clazz.addMethods(createSaveMethods());
        clazz.addMethods(createDeleteMethods());
        clazz.addMethods(createFindMethods());
        clazz.addMethod(getWhere.build());
        clazz.addMethod(getDatabase.build());
        clazz.addMethod(close.build());

        // The helper goes into the entity's own package; java.lang types are left unimported and
        // output uses four-space indents.
        return JavaFile.builder(helperClass.packageName(), clazz.build())
                .skipJavaLangImports(true)
                .indent("    ")
                .build();
    }

    /**
     * Emits an anonymous entity builder whose get method creates the entity with its no-arg
     * constructor, lets each column's fromDbResult code fill it from the result row, and returns
     * it.
     */
    private FieldSpec getEntityBuilderField() {
        TypeName entityBuilder = JoogarClasses.entityBuilder(typeName);
        String resultName = "result";
        // Lowercased local name for the entity in generated code; it shadows the entityName field
        // inside this method only.
        String entityName = Utils.lowerCaseFirst(this.entityName);
        CodeBlock.Builder initializer = CodeBlock.builder()
                .add("new $T() {\n", entityBuilder)
                .indent()
                .add("@$T\n", ClassName.get(Override.class))
                .add("public $T get($T $L) {\n", typeName, JoogarClasses.joogarDatabaseResult, resultName)
                .indent()
                .addStatement("$1T $2L = new $1T()", typeName, entityName);

        // Indexes start at 0 and follow map order, matching positions in the columns array used as
        // the query projection.
        int i = 0;
        for (Column column : getColumns()) {
            initializer.add(column.fromDbResult(entityName, resultName, i++));
        }

        // The two unindent-and-close pairs end first the get method body, then the anonymous class
        // body.
        initializer
                .addStatement("return $L", entityName)
                .unindent()
                .add("}\n")
                .unindent()
                .add("}");

        return FieldSpec.builder(entityBuilder, "entityBuilder", Modifier.PRIVATE, Modifier.STATIC)
                .initializer(initializer.build())
                .build();
    }

    /**
     * Generates three binders; each clears earlier bindings before setting new ones, so no value
     * from a previous call stays on the reused statement.
     */
    private List<MethodSpec> createStatementBinders() {
        List<MethodSpec> methods = new ArrayList<>();

        MethodSpec.Builder builder = MethodSpec.methodBuilder("bindInsertStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addParameter(typeName, "entity")
                .addParameter(JoogarClasses.androidSQLiteStatement, "statement")
                .addStatement("statement.clearBindings()");

        // Bind positions are 1-based and follow map order, matching the insert SQL's column list.
        // The last argument is whether the table has exactly one primary key.
        int i = 1;
        for (Column column : getColumns()) {
            builder.addCode(column.bindStatement("entity." + column.getAccessor(), "statement", i++, primaryKeys.size() == 1));
        }
        methods.add(builder.build());

        builder = MethodSpec.methodBuilder("bindUpdateStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addParameter(typeName, "entity")
                .addParameter(JoogarClasses.androidSQLiteStatement, "statement")
                .addStatement("statement.clearBindings()");

        // Non-key columns take positions 1 to n for the SET list, then keys continue from n+1 in
        // primaryKeys order for the WHERE clause; with id (key), title and body: title is 1, body
        // is 2, id is 3.
        i = 1;
        for (Column column : getColumns()) {
            if (column.isPrimaryKey()) {
                continue;
            }
            builder.addCode(column.bindStatement("entity." + column.getAccessor(), "statement", i++, true));
        }
        for (Column column : getPrimaryKeys()) {
            builder.addCode(column.bindStatement("entity." + column.getAccessor(), "statement", i++, false));
        }
        methods.add(builder.build());

        // Takes raw key values as separate parameters instead of an entity, so deleteBy can call
        // it without an entity object.
        builder = MethodSpec.methodBuilder("bindDeleteStatement")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addStatement("statement.clearBindings()");

        // Parameters are added as each key is bound, so their order is primaryKeys order.
        i = 1;
        for (Column column : getPrimaryKeys()) {
            builder.addParameter(column.getTypeName(), column.getVariableName());
            builder.addCode(column.bindStatement(column.getVariableName(), "statement", i++, false));
        }
        // The statement parameter is added last, matching the call deleteBy generates, which lists
        // the key names and then statement.
        builder.addParameter(JoogarClasses.androidSQLiteStatement, "statement");
        methods.add(builder.build());

        return methods;
    }

    /**
     * Generates find(), a lookup by primary key, and two COUNT(*) queries.
     */
    public List<MethodSpec> createFindMethods() {
        List<MethodSpec> result = new ArrayList<>();

        // find() returns a statement object built from the entity builder, database, table name
        // and columns array.
        TypeName findStatement = JoogarClasses.findStatement(typeName, JoogarClasses.entityWhere(entityName));
        MethodSpec.Builder builder = MethodSpec.methodBuilder("find")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(findStatement)
                .addStatement("return new $T($L, $L, $S, $L)", findStatement, "entityBuilder", "getDatabase()", name, "columns");
        result.add(builder.build());

        // A single key names the method after it, so key variable id gives findById; any other key
        // count gives findByPrimaryKey.
        String pkMethodName;
        if (getPrimaryKeys().size() == 1) {
            pkMethodName = Utils.upperCaseFirst(getPrimaryKeys().get(0).getVariableName());
        } else {
            pkMethodName = "PrimaryKey";
        }
        builder = MethodSpec.methodBuilder("findBy" + pkMethodName)
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(typeName);

        // Builds the WHERE text and its arguments side by side; each key value is turned into a
        // String with String.valueOf because query arguments are passed as a String array.
        // Example: keys a and b give a = ? AND b = ? with arguments String.valueOf(a),
        // String.valueOf(b).
        StringBuilder where = new StringBuilder();
        StringBuilder whereArgs = new StringBuilder();
        for (int i = 0; i < getPrimaryKeys().size(); ++i) {
            Column column = getPrimaryKeys().get(i);
            if (i > 0) {
                where.append(" AND ");
                whereArgs.append(", ");
            }
            where.append(column.getName())
                    .append(" = ?");

            whereArgs
                    .append("String.valueOf(")
                    .append(column.getVariableName())
                    .append(")");

            builder.addParameter(column.getTypeName(), column.getVariableName());
        }
        builder.addStatement("$T where = $S", ClassName.get(String.class), where.toString());
        builder.addStatement("$1T[] whereArgs = new $1T[]{$2L}",
                ClassName.get(String.class),
                whereArgs.toString());
        // The limit is passed as the string 1, so at most one row is read, and the cursor is
        // closed before the result is returned.
        builder.addStatement("$T cursor = $L.query($S, $L, $L, $L, null, null, null, $S).toJoogarCursor($L)",
                JoogarClasses.joogarCursor(typeName),
                "getDatabase()",
                name,
                "columns",
                "where",
                "whereArgs",
                1,
                "entityBuilder");
        builder.addStatement("$T result = cursor.next()", typeName);
        builder.addStatement("cursor.close()");
        builder.addStatement("return result");
        result.add(builder.build());

        // Runs SELECT COUNT(*) with the where builder's clause and arguments, reads the single
        // aggregate from column 0, and closes the result before returning it.
        builder = MethodSpec.methodBuilder("count")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(int.class)
                .addParameter(JoogarClasses.entityWhere(entityName), "where")
                .addStatement("$T result = $L.query($S, new $T[]{$S}, $L, $L, null, null, null)",
                        JoogarClasses.joogarDatabaseResult,
                        "getDatabase()",
                        name,
                        String.class,
                        "COUNT(*)",
                        "where.getWhere()",
                        "where.getArgs()")
                .addStatement("result.next()")
                .addStatement("int count = result.getInt(0)")
                .addStatement("result.close()")
                .addStatement("return count");
        result.add(builder.build());

        // Same as count but with no WHERE clause, so it counts every row in the table.
        builder = MethodSpec.methodBuilder("countAll")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(int.class)
                .addStatement("$T result = $L.query($S, new $T[]{$S}, null, null, null, null, null)",
                        JoogarClasses.joogarDatabaseResult,
                        "getDatabase()",
                        name,
                        String.class,
                        "COUNT(*)")
                .addStatement("result.next()")
                .addStatement("int count = result.getInt(0)")
                .addStatement("result.close()")
                .addStatement("return count");
        result.add(builder.build());

        return result;
    }

    /**
     * Generates delete by key, delete by entity, their transaction variants, delete by where
     * builder and delete of all rows.
     */
    public List<MethodSpec> createDeleteMethods() {
        List<MethodSpec> result = new ArrayList<>();

        // Follows the findBy naming rule: a single key id gives deleteById, any other key count
        // gives deleteByPrimaryKey.
        String deleteByPk = "deleteBy";
        if (getPrimaryKeys().size() == 1) {
            deleteByPk += Utils.upperCaseFirst(getPrimaryKeys().get(0).getVariableName());
        } else {
            deleteByPk += "PrimaryKey";
        }

        MethodSpec.Builder builder = MethodSpec.methodBuilder(deleteByPk)
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(boolean.class)
                .addStatement("$T statement = getDeleteStatement()", JoogarClasses.androidSQLiteStatement);

        // Each key name is followed by a comma and space so statement can be appended directly:
        // keys a and b give bindDeleteStatement(a, b, statement).
        StringBuilder bindParams = new StringBuilder();
        for (Column column : getPrimaryKeys()) {
            bindParams.append(column.getVariableName()).append(", ");
            builder.addParameter(column.getTypeName(), column.getVariableName());
        }

        // True only when exactly one row was deleted; no matching row gives false.
        builder.addStatement("bindDeleteStatement($L$L)", bindParams, "statement")
                .addStatement("return statement.executeUpdateDelete() == 1");
        result.add(builder.build());

        builder = MethodSpec.methodBuilder("delete")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(typeName, Utils.lowerCaseFirst(entityName))
                .returns(boolean.class);

        // Reads key values off the entity in primaryKeys order, the same order deleteBy declares
        // its parameters; each accessor text is placed after a dot and used as is.
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < getPrimaryKeys().size(); ++i) {
            Column column = getPrimaryKeys().get(i);
            if (i > 0) {
                params.append(", ");
            }
            params.append(Utils.lowerCaseFirst(entityName))
                    .append(".")
                    .append(column.getAccessor());
        }

        builder.addStatement("return $L($L)", deleteByPk, params.toString());
        result.add(builder.build());

        // Deletes each object inside one transaction and counts those that removed exactly one
        // row; an exception skips setTransactionSuccessful while the finally block still ends the
        // transaction.
        builder = MethodSpec.methodBuilder("deleteInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(ParameterizedTypeName.get(ClassName.get(Collection.class), typeName), "objects", Modifier.FINAL)
                .returns(int.class)
                .addStatement("int count = 0")
                .addStatement("$L.beginTransaction()", "getDatabase()")
                .beginControlFlow("try")
                    .beginControlFlow("for ($T object : objects)", typeName)
                        .addStatement("count += delete(object) ? 1 : 0")
                    .endControlFlow()
                    .addStatement("$L.setTransactionSuccessful()", "getDatabase()")
                .nextControlFlow("finally")
                    .addStatement("$L.endTransaction()", "getDatabase()")
                .endControlFlow()
                .addStatement("return count");
        result.add(builder.build());

        // Varargs overload with a required first element, so a call needs at least one entity;
        // otherwise it behaves like the collection overload.
        builder = MethodSpec.methodBuilder("deleteInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(typeName, "first", Modifier.FINAL)
                .addParameter(ArrayTypeName.of(typeName), "others", Modifier.FINAL)
                .returns(int.class)
                .varargs()
                .addStatement("int count = 0")
                .addStatement("$L.beginTransaction()", "getDatabase()")
                .beginControlFlow("try")
                    .addStatement("count += delete(first) ? 1 : 0")
                    .beginControlFlow("for ($T object : others)", typeName)
                        .addStatement("count += delete(object) ? 1 : 0")
                    .endControlFlow()
                    .addStatement("$L.setTransactionSuccessful()", "getDatabase()")
                .nextControlFlow("finally")
                    .addStatement("$L.endTransaction()", "getDatabase()")
                .endControlFlow()
                .addStatement("return count");
        result.add(builder.build());

        // Deletes with the where builder's clause and arguments and returns the count the database
        // reports.
        builder = MethodSpec.methodBuilder("delete")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(int.class)
                .addParameter(JoogarClasses.entityWhere(entityName), "where")
                .addStatement("return $L.delete($S, $L, $L)",
                        "getDatabase()",
                        name,
                        "where.getWhere()",
                        "where.getArgs()");
        result.add(builder.build());

        // Null clause and arguments make the delete apply to every row.
        builder = MethodSpec.methodBuilder("deleteAll")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(int.class)
                .addStatement("return $L.delete($S, $L, $L)",
                        "getDatabase()",
                        name,
                        "null",
                        "null");
        result.add(builder.build());

        return result;
    }

    /**
     * Generates save, insert and their transaction variants, raw ContentValues inserts, and the
     * update methods when non-key columns exist.
     */
    public List<MethodSpec> createSaveMethods() {
        List<MethodSpec> methods = new ArrayList<>();

        String entityNameLC = Utils.lowerCaseFirst(entityName);

        // Uses the INSERT OR REPLACE statement, so a row whose key already exists is replaced
        // instead of the insert failing.
        MethodSpec.Builder builder = MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(typeName, entityNameLC)
                .addStatement("$T statement = getInsertOrReplaceStatement()", JoogarClasses.androidSQLiteStatement)
                .addStatement("bindInsertStatement($L, statement)", entityNameLC)
                .addStatement("long id = statement.executeInsert()");
        // Writes the returned row id back only when there is exactly one integer-typed key.
        // getMutator() serves as a format with one $L slot for the value; int and Integer keys get
        // an (int) cast from the long id, other integer types take the long as is.
        if (getPrimaryKeys().size() == 1) {
            Column id = getPrimaryKeys().get(0);
            if (id.isIntegerType()) {
                String idName;
                if (id.getTypeName().equals(TypeName.INT) || id.getTypeName().equals(TypeName.INT.box())) {
                    idName = "(int) id";
                } else {
                    idName = "id";
                }
                builder.addStatement("$L." + id.getMutator(), entityNameLC, idName);
            }
        }
        builder.addStatement("return id");
        methods.add(builder.build());

        // Saves each object inside one transaction; an exception skips setTransactionSuccessful
        // while the finally block still ends the transaction.
        builder = MethodSpec.methodBuilder("saveInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(ParameterizedTypeName.get(ClassName.get(Collection.class), typeName), "objects", Modifier.FINAL)
                .addStatement("getDatabase().beginTransaction()")
                .beginControlFlow("try")
                    .beginControlFlow("for ($T object : objects)", typeName)
                        .addStatement("save(object)")
                    .endControlFlow()
                    .addStatement("getDatabase().setTransactionSuccessful()")
                .nextControlFlow("finally")
                    .addStatement("getDatabase().endTransaction()")
                .endControlFlow();
        methods.add(builder.build());

        builder = MethodSpec.methodBuilder("saveInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(typeName, "first", Modifier.FINAL)
                .addParameter(ArrayTypeName.of(typeName), "others", Modifier.FINAL)
                .varargs()
                .addStatement("getDatabase().beginTransaction()")
                .beginControlFlow("try")
                    .addStatement("save(first)")
                    .beginControlFlow("for ($T object : others)", typeName)
                        .addStatement("save(object)")
                    .endControlFlow()
                    .addStatement("getDatabase().setTransactionSuccessful()")
                .nextControlFlow("finally")
                    .addStatement("getDatabase().endTransaction()")
                .endControlFlow();
        methods.add(builder.build());

        // Same as save but with the plain INSERT statement, so a conflicting key is not replaced.
        builder = MethodSpec.methodBuilder("insert")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(typeName, entityNameLC)
                .addStatement("$T statement = getInsertStatement()", JoogarClasses.androidSQLiteStatement)
                .addStatement("bindInsertStatement($L, statement)", entityNameLC)
                .addStatement("long id = statement.executeInsert()");
        if (getPrimaryKeys().size() == 1) {
            Column id = getPrimaryKeys().get(0);
            if (id.isIntegerType()) {
                String idName;
                if (id.getTypeName().equals(TypeName.INT) || id.getTypeName().equals(TypeName.INT.box())) {
                    idName = "(int) id";
                } else {
                    idName = "id";
                }
                builder.addStatement("$L." + id.getMutator(), entityNameLC, idName);
            }
        }
        builder.addStatement("return id");
        methods.add(builder.build());

        builder = MethodSpec.methodBuilder("insertInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(ParameterizedTypeName.get(ClassName.get(Collection.class), typeName), "objects", Modifier.FINAL)
                .addStatement("getDatabase().beginTransaction()")
                .beginControlFlow("try")
                    .beginControlFlow("for ($T object : objects)", typeName)
                        .addStatement("insert(object)")
                    .endControlFlow()
                    .addStatement("getDatabase().setTransactionSuccessful()")
                .nextControlFlow("finally")
                    .addStatement("getDatabase().endTransaction()")
                .endControlFlow();
        methods.add(builder.build());

        builder = MethodSpec.methodBuilder("insertInTx")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(typeName, "first", Modifier.FINAL)
                .addParameter(ArrayTypeName.of(typeName), "others", Modifier.FINAL)
                .varargs()
                .addStatement("getDatabase().beginTransaction()")
                .beginControlFlow("try")
                .addStatement("insert(first)")
                .beginControlFlow("for ($T object : others)", typeName)
                .addStatement("insert(object)")
                .endControlFlow()
                .addStatement("getDatabase().setTransactionSuccessful()")
                .nextControlFlow("finally")
                .addStatement("getDatabase().endTransaction()")
                .endControlFlow();
        methods.add(builder.build());

        // Passes the ContentValues straight through with a null column hack, targeting the table
        // name returned by getName().
        builder = MethodSpec.methodBuilder("insert")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(JoogarClasses.androidContentValues, "values")
                .addStatement("return $L.insert($L, $L, $L)",
                        "getDatabase()",
                        "getName()",
                        "null",
                        "values");
        methods.add(builder.build());

        // conflictAlgorithm is forwarded unchanged to the database call.
        builder = MethodSpec.methodBuilder("insertWithOnConflict")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(JoogarClasses.androidContentValues, "values")
                .addParameter(int.class, "conflictAlgorithm")
                .addStatement("return getDatabase().insertWithOnConflict(getName(), null, values, conflictAlgorithm)");
        methods.add(builder.build());

        // Update methods are generated only when at least one non-key column exists; otherwise the
        // SET list built in createTableHelperFile is empty.
        if (getColumns().size() > getPrimaryKeys().size()) {
            // True only when exactly one row was updated.
            builder = MethodSpec.methodBuilder("update")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .returns(boolean.class)
                    .addParameter(typeName, entityNameLC)
                    .addStatement("$T statement = getUpdateStatement()", JoogarClasses.androidSQLiteStatement)
                    .addStatement("bindUpdateStatement($L, statement)", entityNameLC)
                    .addStatement("return statement.executeUpdateDelete() == 1");
            methods.add(builder.build());

            // Counts single-row updates inside one transaction, with the same commit rule as
            // deleteInTx.
            builder = MethodSpec.methodBuilder("updateInTx")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .addParameter(ParameterizedTypeName.get(ClassName.get(Collection.class), typeName), "objects", Modifier.FINAL)
                    .returns(int.class)
                    .addStatement("int count = 0")
                    .addStatement("$L.beginTransaction()", "getDatabase()")
                    .beginControlFlow("try")
                        .beginControlFlow("for ($T object : objects)", typeName)
                            .addStatement("count += update(object) ? 1 : 0")
                        .endControlFlow()
                        .addStatement("$L.setTransactionSuccessful()", "getDatabase()")
                    .nextControlFlow("finally")
                        .addStatement("$L.endTransaction()", "getDatabase()")
                    .endControlFlow()
                    .addStatement("return count");
            methods.add(builder.build());

            builder = MethodSpec.methodBuilder("updateInTx")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .addParameter(typeName, "first", Modifier.FINAL)
                    .addParameter(ArrayTypeName.of(typeName), "others", Modifier.FINAL)
                    .returns(int.class)
                    .varargs()
                    .addStatement("int count = 0")
                    .addStatement("$L.beginTransaction()", "getDatabase()")
                    .beginControlFlow("try")
                        .addStatement("count += update(first) ? 1 : 0")
                        .beginControlFlow("for ($T object : others)", typeName)
                            .addStatement("count += update(object) ? 1 : 0")
                        .endControlFlow()
                        .addStatement("$L.setTransactionSuccessful()", "getDatabase()")
                    .nextControlFlow("finally")
                        .addStatement("$L.endTransaction()", "getDatabase()")
                    .endControlFlow()
                    .addStatement("return count");
            methods.add(builder.build());

            // No where clause is passed, so the values apply to every row.
            builder = MethodSpec.methodBuilder("update")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .returns(int.class)
                    .addParameter(JoogarClasses.androidContentValues, "values")
                    .addStatement("return $L.update($L, $L, null, null)", "getDatabase()", "getName()", "values");
            methods.add(builder.build());

            builder = MethodSpec.methodBuilder("update")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .returns(int.class)
                    .addParameter(JoogarClasses.androidContentValues, "values")
                    .addParameter(JoogarClasses.entityWhere(entityName), "where")
                    .addStatement("return $L.update($L, $L, $L.$L, $L.$L)",
                            "getDatabase()", "getName()", "values", "where", "getWhere()", "where", "getArgs()");
            methods.add(builder.build());

            // Like the where-based update, with conflictAlgorithm forwarded unchanged.
            builder = MethodSpec.methodBuilder("updateWithOnConflict")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .returns(int.class)
                    .addParameter(JoogarClasses.androidContentValues, "values")
                    .addParameter(JoogarClasses.entityWhere(entityName), "where")
                    .addParameter(int.class, "conflictAlgorithm")
                    .addStatement("return $L.updateWithOnConflict($L, $L, $L.$L, $L.$L, $L)",
                                "getDatabase()", "getName()", "values", "where", "getWhere()", "where", "getArgs()", "conflictAlgorithm");
            methods.add(builder.build());
        }

        return methods;
    }

    /**
     * Generates static forwarders that call the helper class by its qualified name; update is
     * added under the same non-key-column condition as in createSaveMethods, so it only forwards
     * to a helper method that is generated.
     */
    public List<MethodSpec> createJoogarRecordMethods() {
        List<MethodSpec> result = new ArrayList<>();

        String entityNameLC = Utils.lowerCaseFirst(entityName);
        MethodSpec.Builder builder = MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(typeName, entityNameLC)
                .addStatement("return $T.save($L)", helperClass, entityNameLC);
        result.add(builder.build());

        builder = MethodSpec.methodBuilder("insert")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(long.class)
                .addParameter(typeName, entityNameLC)
                .addStatement("return $T.insert($L)", helperClass, entityNameLC);
        result.add(builder.build());

        if (getColumns().size() > getPrimaryKeys().size()) {
            builder = MethodSpec.methodBuilder("update")
                    .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                    .returns(boolean.class)
                    .addParameter(typeName, entityNameLC)
                    .addStatement("return $T.update($L)", helperClass, entityNameLC);
            result.add(builder.build());
        }

        builder = MethodSpec.methodBuilder("delete")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(typeName, entityNameLC)
                .returns(boolean.class)
                .addStatement("return $T.delete($L)", helperClass, entityNameLC);
        result.add(builder.build());

        return result;
    }

    /**
     * Generates the where-builder class, extending the where statement type parameterised on
     * itself, with one method per column named after the column's variable name.
     */
    public TypeSpec createWhereStatementClass() {
        ClassName whereTypeName = JoogarClasses.entityWhere(entityName);
        TypeSpec.Builder builder = TypeSpec.classBuilder(whereTypeName)
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .superclass(JoogarClasses.whereStatement(whereTypeName));

        for (Column column : getColumns()) {
            TypeName columnType = column.getTypeName();
            // Primitive column types are boxed because the type becomes a generic argument of the
            // comparator type.
            if (columnType.isPrimitive()) {
                columnType = columnType.box();
            }

            // Each method records the column name first, then returns a comparator wrapping this
            // builder so a comparison can follow in the chain.
            builder.addMethod(MethodSpec.methodBuilder(column.getVariableName())
                    .addModifiers(Modifier.PUBLIC)
                    .returns(JoogarClasses.comparator(whereTypeName, columnType))
                    .addStatement("appendColumn($S)", column.getName())
                    .addStatement("return new $T(this)", JoogarClasses.comparator(whereTypeName, columnType))
                    .build());
        }

        return builder.build();
    }

    /**
     * Emits statements that build a table descriptor into the variable named by entity and
     * register it on the variable named by database; both names are inserted as given.
     */
    public CodeBlock createTableBlock(String database, String entity) {
        CodeBlock.Builder builder = CodeBlock.builder();

        // Stays null when neither index annotation is present, and that null is then written
        // literally as the descriptor's index argument.
        String indexListName = null;
        if (tableIndex != null || tableIndexes != null) {
            // Example: table notes uses a local list named notesIndex.
            indexListName = getName() + "Index";
            builder.add("$T<$T> $L = new $T<>();\n", List.class, JoogarClasses.tableIndex, indexListName, ArrayList.class);
            if (tableIndex != null) {
                builder.add("$L.add(new $T(new $T[] $L, $L));\n",
                        indexListName, JoogarClasses.tableIndex, String.class, Utils.arrayToString(tableIndex.columns()), tableIndex.unique());
            }

            // Skips the grouped indexes when the annotation is missing or its array is null or
            // empty.
            if (tableIndexes != null && tableIndexes.indexes() != null && tableIndexes.indexes().length > 0) {
                for (TableIndex ti : tableIndexes.indexes()) {
                    builder.add("$L.add(new $T(new $T[] $L, $L));\n",
                            indexListName, JoogarClasses.tableIndex, String.class, Utils.arrayToString(ti.columns()), ti.unique());
                }
            }
        }

        // The last argument passed is the number of primary keys.
        builder.add("$L = new $T($S, $S, $L, $L);\n", entity, JoogarClasses.tableJoogar, getName(), getEntityName(), indexListName, getPrimaryKeys().size());
        // Column blocks are emitted after the descriptor is created and before addTable, so
        // registration comes after every column's code.
        for (Column column : getColumns()) {
            builder.add(column.createColumnBlock(entity));
        }
        builder.add("$L.addTable($L);\n", database, entity);
        return builder.build();
    }
}
