/*
 * String helpers for generated names and literals. lowerCaseFirst and upperCaseFirst change only
 * the first character, so "title" becomes "Title", and both need a non-empty string. arrayToString
 * renders Java array initializer text from escaped string literals, turning a and b into {"a",
 * "b"}.
 */
package net.rallemex.joogar2.compiler;

import com.squareup.javapoet.CodeBlock;

public class Utils {

    public static String lowerCaseFirst(String value) {
        return value.substring(0, 1).toLowerCase() + value.substring(1);
    }

    public static String upperCaseFirst(String value) {
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public static String arrayToString(String[] values) {
        CodeBlock.Builder builder = CodeBlock.builder().add("{");
        for (int i = 0; i < values.length; ++i) {
            builder.add(i > 0 ? ", $S" : "$S", values[i]);
        }
        return builder.add("}").build().toString();
    }
}
