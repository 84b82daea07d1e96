/*
 * Tests the two forms of ApiDocUtils.getTestJson. One lists the entries in a jar that lie under
 * json plus a path and match a suffix. The other returns a method's test example with whitespace
 * removed, read from the classpath or, in the last test, from a jar alone.
 */
package com.quaralia.restdocs.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.restdocs.demo.DemoControllers.UserController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ApiDocUtilsTest
{
    @Test
    public void jarEntriesUnderPathWithSuffix(@TempDir Path dir) throws Exception
    {
        File jar = dir.resolve("app.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            // Only list_param.json is expected back, because each of the other names differs in
            // suffix, extension or directory.
            String[] names = { "json/user/list/list_param.json", "json/user/list/list_resp.json",
                    "json/user/list/list_test.json", "json/user/list/param.txt", "json/other/x_param.json" };
            for (String name : names)
            {
                out.putNextEntry(new JarEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(Collections.singletonList("json/user/list/list_param.json"),
                ApiDocUtils.getTestJson(jar.getPath(), "/user/list", "param"));
        // A jar path that does not exist gives an empty list rather than an exception.
        assertTrue(ApiDocUtils.getTestJson(dir.resolve("none.jar").toString(), "/user/list", "param").isEmpty());
    }

    @Test
    public void testJsonOfMethodWithoutWhitespace() throws Exception
    {
        assertEquals(Collections.singletonList("{\"page\":2}"),
                ApiDocUtils.getTestJson(UserController.class.getMethod("detail", String.class)));
        // list has no example annotation, so null is expected, while detail's @ApiExample path
        // leads to its test example.
        assertNull(ApiDocUtils.getTestJson(UserController.class.getMethod("list", String.class)));
    }

    @Test
    public void testJsonOfMethodInJar(@TempDir Path dir) throws Exception
    {
        File jar = dir.resolve("app.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            // Both the directory entry and the file are written, and the file's space must be
            // stripped to give {"page":3}.
            out.putNextEntry(new JarEntry("json/user/list/"));
            out.putNextEntry(new JarEntry("json/user/list/list_test.json"));
            out.write("{\"page\": 3}".getBytes(StandardCharsets.UTF_8));
        }
        // ApiDocUtils is loaded anew so that its "/json" resources come from the jar alone.
        URL classes = ApiDocUtils.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), classes }, getClass().getClassLoader())
        {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Classes whose names start with ApiDocUtils's name, nested ones included, are
                // defined by this loader and so read its resources; everything else, such as
                // UserController, still comes from the parent.
                return name.startsWith(ApiDocUtils.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }

            @Override
            public URL getResource(String name)
            {
                // Lookup stays within this loader's URLs, with the jar first, so test resources on
                // the parent classpath are not seen.
                return findResource(name);
            }
        };
        Method getTestJson = loader.loadClass(ApiDocUtils.class.getName()).getMethod("getTestJson", Method.class);
        assertEquals(Collections.singletonList("{\"page\":3}"),
                getTestJson.invoke(null, UserController.class.getMethod("detail", String.class)));
    }
}
