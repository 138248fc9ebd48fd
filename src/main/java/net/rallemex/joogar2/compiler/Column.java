/*
 * Describes one entity field for the annotation processor and produces the code fragments that
 * declare, read and bind its column. The constructor records the field's name, type, primary-key
 * mark and whether the field is private. Private fields are reached through get and set methods
 * named after the field; other fields are reached directly. getSqlType maps the unboxed field type
 * to a SQLite storage class, and getBindType derives the bind method from that class, so the two
 * always agree.
 */
package net.rallemex.joogar2.compiler;

import com.squareup.javapoet.ArrayTypeName;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.TypeName;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;

import net.rallemex.joogar2.annotations.PrimaryKey;

public class Column {

    private static final TypeName STRING = ClassName.get(String.class);
    private static final TypeName BLOB = ArrayTypeName.of(TypeName.BYTE);

    private String name;
    private TypeName typeName;
    private boolean primaryKey;
    private boolean privateField;

    public Column(VariableElement field) {
        this.name = field.getSimpleName().toString();
        this.typeName = TypeName.get(field.asType());
        this.primaryKey = field.getAnnotation(PrimaryKey.class) != null;
        this.privateField = field.getModifiers().contains(Modifier.PRIVATE);
    }

    public String getName() {
        return name;
    }

    public String getVariableName() {
        return name;
    }

    public TypeName getTypeName() {
        return typeName;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * The type is unboxed first, so int, Integer, long and Long all count as integer types.
     */
    public boolean isIntegerType() {
        TypeName type = getUnboxedType();
        return type.equals(TypeName.INT) || type.equals(TypeName.LONG);
    }

    public String getAccessor() {
        // A private field named title is read as getTitle(); a field that is not private is read
        // as title.
        return privateField ? "get" + Utils.upperCaseFirst(name) + "()" : name;
    }

    public String getMutator() {
        // $L is a JavaPoet slot that fromDbResult fills with the value, so a private field
        // priority becomes setPriority($L).
        return privateField ? "set" + Utils.upperCaseFirst(name) + "($L)" : name + " = $L";
    }

    /** INTEGER, REAL, TEXT or BLOB; null for a type that can't be stored. */
    public String getSqlType() {
        TypeName type = getUnboxedType();
        if (type.equals(TypeName.FLOAT) || type.equals(TypeName.DOUBLE)) {
            return "REAL";
        }
        if (type.equals(STRING)) {
            return "TEXT";
        }
        if (type.equals(BLOB)) {
            return "BLOB";
        }
        // Once the REAL, TEXT and BLOB cases are handled, the primitives left are boolean, byte,
        // short, int, long and char. All of these except char map to INTEGER; char and every other
        // reference type give null.
        if (type.isPrimitive() && !type.equals(TypeName.CHAR)) {
            return "INTEGER";
        }
        return null;
    }

    /**
     * For field title and type ColumnProperty<Note>, this yields public static final
     * ColumnProperty<Note> TITLE = new ColumnProperty<Note>("title").
     */
    public FieldSpec createTableHelperProperty(TypeName type) {
        return FieldSpec.builder(type, name.toUpperCase(), Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL)
                .initializer("new $T($S)", type, name)
                .build();
    }

    /**
     * Builds one statement that reads column index from result into the field. Booleans read an
     * int and compare it with zero, bytes narrow a short, and other primitives use the matching
     * getter, so int gives getInt. Reference types use the bind type instead, such as getString or
     * getBlob.
     */
    public CodeBlock fromDbResult(String entity, String result, int index) {
        TypeName type = getUnboxedType();
        CodeBlock value;
        if (type.equals(TypeName.BOOLEAN)) {
            value = CodeBlock.of("$L.getInt($L) != 0", result, index);
        } else if (type.equals(TypeName.BYTE)) {
            value = CodeBlock.of("(byte) $L.getShort($L)", result, index);
        } else {
            String getter = type.isPrimitive() ? Utils.upperCaseFirst(type.toString()) : getBindType();
            value = CodeBlock.of("$L.get$L($L)", result, getter, index);
        }
        // This check uses the declared type, not the unboxed one, so an Integer field reads null
        // when its cell is null, while an int field takes the getter's value.
        if (!typeName.isPrimitive()) {
            value = CodeBlock.of("$L.isNull($L) ? null : $L", result, index, value);
        }
        // For entity e and a private boolean field done at index 2, this emits
        // e.setDone(result.getInt(2) != 0);
        return CodeBlock.builder().addStatement("$L." + getMutator(), entity, value).build();
    }

    /**
     * Emits code that binds a field's value to the statement slot at index. Reference and boxed
     * values bind null when they are null. With autoId, an integer primary key of zero also binds
     * null, so SQLite assigns the row id itself.
     */
    public CodeBlock bindStatement(String value, String statement, int index, boolean autoId) {
        List<String> nullWhen = new ArrayList<>();
        if (!typeName.isPrimitive()) {
            nullWhen.add(value + " == null");
        }
        if (autoId && primaryKey && isIntegerType()) {
            nullWhen.add(value + " == 0");
        }

        CodeBlock.Builder builder = CodeBlock.builder();
        if (!nullWhen.isEmpty()) {
            builder.beginControlFlow("if ($L)", String.join(" || ", nullWhen))
                    .addStatement("$L.bindNull($L)", statement, index)
                    .nextControlFlow("else");
        }
        // Booleans bind as 1 or 0 through bindLong, because their SQL type is INTEGER.
        String bound = getUnboxedType().equals(TypeName.BOOLEAN) ? value + " ? 1 : 0" : value;
        // For an Integer priority at index 3, the output is: if (v == null) bindNull(3), else
        // bindLong(3, v).
        builder.addStatement("$L.bind$L($L, $L)", statement, getBindType(), index, bound);
        if (!nullWhen.isEmpty()) {
            builder.endControlFlow();
        }
        return builder.build();
    }

    /**
     * Emits, for example, entity.addColumn("title", "TEXT", false); which TableJoogar runs when
     * the schema is set up.
     */
    public CodeBlock createColumnBlock(String entity) {
        return CodeBlock.of("$L.addColumn($S, $S, $L);\n", entity, name, getSqlType(), primaryKey);
    }

    private TypeName getUnboxedType() {
        return typeName.isBoxedPrimitive() ? typeName.unbox() : typeName;
    }

    /**
     * Needs a storable type: if getSqlType returns null, the switch on it throws a
     * NullPointerException.
     */
    private String getBindType() {
        switch (getSqlType()) {
            case "INTEGER":
                return "Long";
            case "REAL":
                return "Double";
            case "TEXT":
                return "String";
            default:
                return "Blob";
        }
    }
}
