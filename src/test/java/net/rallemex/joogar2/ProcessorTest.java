/*
 * Runs the system Java compiler with JoogarProcessor as its only processor over an in-memory
 * entity whose second field has type Object. The test expects compilation to fail with exactly one
 * error. The -proc:only option limits the run to annotation processing. The message and line
 * number of that single diagnostic show which field was rejected.
 */
package net.rallemex.joogar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import net.rallemex.joogar2.compiler.JoogarProcessor;

import org.junit.Test;

public class ProcessorTest {

    @Test
    public void fieldOfUnsupportedTypeIsAnError() throws Exception {
        // Line five of this source is the Object field that the diagnostic must point at; the long
        // primary key on line four is accepted.
        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///bad/Bad.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return "package bad;\n"
                        + "@net.rallemex.joogar2.annotations.Table\n"
                        + "public class Bad {\n"
                        + "    @net.rallemex.joogar2.annotations.PrimaryKey public long id;\n"
                        + "    public Object tag;\n"
                        + "}\n";
            }
        };
        // Generated sources and class output both go to a fresh temporary directory.
        String output = Files.createTempDirectory("joogar").toString();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaCompiler.CompilationTask task = ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics,
                Arrays.asList("-proc:only", "-s", output, "-d", output),
                null, Collections.singletonList(source));
        task.setProcessors(Collections.singletonList(new JoogarProcessor()));

        // call returns false because the processor reported an error.
        assertFalse(task.call());
        assertEquals(1, diagnostics.getDiagnostics().size());
        assertEquals("Joogar can't store a field of type java.lang.Object", diagnostics.getDiagnostics().get(0).getMessage(null));
        assertEquals(5, diagnostics.getDiagnostics().get(0).getLineNumber());
    }
}
