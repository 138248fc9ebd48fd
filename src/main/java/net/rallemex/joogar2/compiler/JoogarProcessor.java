/*
 * Runs at compile time over the classes marked with @Table. It turns each one into a TableEntity
 * with one Column per stored field, and groups the entities by database name in the order each
 * name is first seen. For every entity it writes a table helper file and a where class, and it
 * gathers record methods into JoogarRecord. It also generates JoogarSchema.init(Context). For each
 * database, init opens it, runs each entity's table block and then adds it to the Joogar registry.
 * Field errors are reported against the field and do not stop the other files from being written.
 */
package net.rallemex.joogar2.compiler;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import net.rallemex.joogar2.annotations.Table;
import net.rallemex.joogar2.annotations.TableIndex;
import net.rallemex.joogar2.annotations.TableIndexes;

@SupportedAnnotationTypes("net.rallemex.joogar2.annotations.Table")
public class JoogarProcessor extends AbstractProcessor {

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Accepts sources of any language level that the running compiler supports.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // A LinkedHashMap keeps the databases in the order their first entity appears, and init is
        // generated in that order.
        Map<String, List<TableEntity>> databases = new LinkedHashMap<>();
        for (Element element : roundEnv.getElementsAnnotatedWith(Table.class)) {
            // The cast holds because @Table can only be placed on types.
            TypeElement typeElement = (TypeElement) element;
            Table table = typeElement.getAnnotation(Table.class);
            String entityName = typeElement.getSimpleName().toString();
            // An empty @Table name falls back to the class's simple name; Note's own annotation
            // sets the name notes.
            TableEntity entity = new TableEntity(table.name().isEmpty() ? entityName : table.name(), entityName,
                    TypeName.get(typeElement.asType()), typeElement,
                    typeElement.getAnnotation(TableIndex.class), typeElement.getAnnotation(TableIndexes.class));

            for (VariableElement field : ElementFilter.fieldsIn(typeElement.getEnclosedElements())) {
                // Static and transient fields are skipped and never become columns.
                if (field.getModifiers().contains(Modifier.STATIC) || field.getModifiers().contains(Modifier.TRANSIENT)) {
                    continue;
                }
                Column column = new Column(field);
                // A field whose type has no SQL type, such as char or a List, is reported as an
                // error and is not added to the entity.
                if (column.getSqlType() == null) {
                    error("Joogar can't store a field of type " + column.getTypeName(), field);
                } else if (!entity.addColumn(column.getName(), column)) {
                    error("Column " + column.getName() + " is added twice", field);
                }
            }

            // Entities that name the same database share one list, and so one block in init.
            List<TableEntity> entities = databases.get(table.database());
            if (entities == null) {
                entities = new ArrayList<>();
                databases.put(table.database(), entities);
            }
            entities.add(entity);
        }
        // A round that finds no @Table classes returns here, so JoogarRecord and JoogarSchema are
        // only written in rounds that find entities.
        if (databases.isEmpty()) {
            return true;
        }

        TypeSpec.Builder record = TypeSpec.classBuilder("JoogarRecord")
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL);
        // init declares database and entity once, then reassigns them for each database and each
        // table.
        MethodSpec.Builder init = MethodSpec.methodBuilder("init")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addParameter(ClassName.get("android.content", "Context"), "context")
                .addStatement("$T database", JoogarClasses.joogarDatabase)
                .addStatement("$T entity", JoogarClasses.tableJoogar);
        for (Map.Entry<String, List<TableEntity>> database : databases.entrySet()) {
            // For the default database, this emits database = new JoogarDatabase(context,
            // "joogar.db").
            init.addStatement("database = new $T(context, $S)", JoogarClasses.joogarDatabase, database.getKey());
            for (TableEntity entity : database.getValue()) {
                // Passing the entity's type element ties any error from this write to that
                // entity's source.
                write(entity.createTableHelperFile(database.getKey()), entity.getTypeElement());
                write(generatedFile(entity.createWhereStatementClass()), entity.getTypeElement());
                record.addMethods(entity.createJoogarRecordMethods());
                init.addCode(entity.createTableBlock("database", "entity"));
            }
            // Each database is registered only after the code for all of its tables has been
            // added.
            init.addStatement("$T.getInstance().addDB($S, database)", JoogarClasses.joogar, database.getKey());
        }
        // These files combine every entity, so no single element is passed, and a write error has
        // no source position.
        write(generatedFile(record.build()), null);
        write(generatedFile(TypeSpec.classBuilder("JoogarSchema")
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .addMethod(init.build())
                .build()), null);
        // Returning true claims @Table, so no later processor is asked to handle it.
        return true;
    }

    /**
     * skipJavaLangImports leaves java.lang types such as String unimported, and the output is
     * indented with four spaces.
     */
    private JavaFile generatedFile(TypeSpec type) {
        return JavaFile.builder(JoogarClasses.generatedPackage, type)
                .skipJavaLangImports(true)
                .indent("    ")
                .build();
    }

    private void write(JavaFile file, Element element) {
        try {
            file.writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            // typeSpec.name is the simple name of the class that failed to write.
            error("Joogar can't write " + file.typeSpec.name + ": " + e.getMessage(), element);
        }
    }

    private void error(String message, Element element) {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, element);
    }
}
