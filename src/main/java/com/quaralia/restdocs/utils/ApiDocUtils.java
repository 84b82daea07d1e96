/*
 * Finds the Spring beans annotated with RequestMapping and loads the example JSON kept for a
 * handler method. getTestJson(Method) reads the method's ApiExample path and resolves it under the
 * classpath json folder. Inside a jar it calls getJarFilePath and the jar-scanning getTestJson
 * overload. Otherwise it walks the directory on disk. In both cases the JSON is stripped of all
 * whitespace before it is returned.
 */
package com.quaralia.restdocs.utils;

import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.spring.util.SpringContextUtil;
import com.quaralia.restdocs.annonation.ApiExample;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * API文档工具
 * 
 *
 */
public class ApiDocUtils
{
    /**
     * I/O failures are logged, not thrown, so callers may get a partial or empty list.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApiDocUtils.class);

    /**
     * 获取接口列表
     * 
     * @return
     */
    public static List<Class<?>> getRestApiClassList()
    {
        List<Class<?>> classList = new ArrayList<Class<?>>();
        ApplicationContext applicationContext = SpringContextUtil.getApplicationContext();
        // 获取包含RequestMapping的bean
        Map<String, Object> beans = applicationContext.getBeansWithAnnotation(RequestMapping.class);
        for (Object bean : beans.values())
        {
            Class<?> c = bean.getClass();
            // 忽略swagger里的view
            if (!c.isAnnotationPresent(ApiIgnore.class))
            {
                // Beans whose class carries ApiIgnore are left out.
                classList.add(c);
            }
        }
        return classList;
    }

    /**
     * 在Jar包读取测试json文件
     * 
     * @param jarFilePath
     *            jar包路径
     * @param jsonPath
     *            json文件路径(相对于json文件夹)
     * @param suffix
     *            后缀
     * @return
     */
    public static List<String> getTestJson(String jarFilePath, String jsonPath, String suffix)
    {
        List<String> jsons = new ArrayList<String>();
        JarFile jarFile = null;
        try
        {
            jarFile = new JarFile(jarFilePath);
            Enumeration<JarEntry> e = jarFile.entries();
            while (e.hasMoreElements())
            {
                // An entry is kept when it is a .json file whose name contains both "json" plus
                // jsonPath and the suffix. For example, with "/user" and "test", the entry
                // json/user/login_test.json matches.
                JarEntry entry = e.nextElement();
                if (!entry.isDirectory() && entry.getName().endsWith(".json")
                        && entry.getName().contains("json" + jsonPath) && entry.getName().contains(suffix))
                {
                    InputStream input = jarFile.getInputStream(entry);
                    byte[] bytes = FileManagerUtil.getContentFromInputStream(input);
                    // Entry bytes are decoded as UTF-8.
                    String jsonStr = new String(bytes, "utf-8");
                    jsons.add(jsonStr);
                }
            }
        }
        catch (IOException e)
        {
            // An error ends the scan, and the entries read before it are still returned.
            logger.error(e.getMessage(), e);
        }
        finally
        {
            // Closing in finally releases the jar even when reading failed; a failed close is only
            // logged.
            if (jarFile != null)
            {
                try
                {
                    jarFile.close();
                }
                catch (IOException e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return jsons;
    }

    /**
     * 获取请求参数的json
     * 
     * @return
     */
    public static List<String> getTestJson(Method method)
    {
        ApiExample example = null;
        // ApiExample is honoured only when the method also carries RequestMapping; otherwise the
        // result is null.
        if (method.isAnnotationPresent(RequestMapping.class))
        {
            example = method.getAnnotation(ApiExample.class);
        }
        if (example == null)
        {
            return null;
        }

        // A blank path becomes "", so the json folder itself is searched.
        String filePath = StringUtil.isBlank(example.path()) ? "" : example.path();
        List<String> resultJsons = new ArrayList<String>();

        // The leading slash resolves from the classpath root; null means the folder does not
        // exist.
        URL url = getClassForStatic().getResource("/json" + filePath);
        if (url == null)
        {
            return null;
        }
        String jarFileUrl = url.toString();
        List<String> jsons = new ArrayList<String>();

        // 在jar包环镜下的获取方式
        if (jarFileUrl.contains("jar:"))
        {
            // A jar: URL points inside an archive, so the archive is scanned for entries
            // containing "test".
            String jarFilePath = getJarFilePath(url);
            jsons = getTestJson(jarFilePath, filePath, "test");
        }
        else
        {
            try
            {
                File file = new File(url.toURI());
                filePath = file.getAbsolutePath();
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
                return null;
            }

            // Every .json file under the directory is collected into the supplied list.
            List<File> fileList = FileManagerUtil.getFileListByDirectory(filePath, ".json", new ArrayList<File>());
            for (File file : fileList)
            {
                if (file.getName().contains("test"))
                {
                    String jsonStr = FileManagerUtil.getContentFromSystemByReader(file.getAbsolutePath());
                    jsons.add(jsonStr);
                    // Only the first matching file is read here, while the jar branch keeps every
                    // match.
                    break;
                }
            }
        }
        for (String json : jsons)
        {
            // Line breaks and then all whitespace are removed, including spaces inside string
            // values: {"a": "b c"} becomes {"a":"bc"}.
            json = json.replaceAll("\\r\\n{1}", "");
            json = json.replaceAll("\\s{1}", "");
            resultJsons.add(json);
        }
        return resultJsons;
    }

    /**
     * 获取当前类
     * 
     * @return
     */
    private static final Class<?> getClassForStatic()
    {
        // The anonymous subclass belongs to this class's package and class loader, so its
        // getResource behaves like ApiDocUtils' own.
        return new Object() {
            public Class<?> getClassForStatic()
            {
                return this.getClass();
            }
        }.getClassForStatic();
    }

    /**
     * 在Jar包下这里返回的是jar包路径
     * 
     * @param url
     * @return
     */
    public static String getJarFilePath(URL url)
    {
        if (url == null)
        {
            return null;
        }
        String jarFileUrl = url.toString();
        // If "file:" is absent, indexOf gives -1 and the cut starts at index 4.
        String jarFilePath = jarFileUrl.substring(jarFileUrl.indexOf("file:") + "file:".length());
        // For example, jar:file:/app/x.jar!/json/a gives /app/x.jar. The URL must contain '!', or
        // substring throws.
        jarFilePath = jarFilePath.substring(0, jarFilePath.indexOf('!'));

        return jarFilePath;
    }
}
