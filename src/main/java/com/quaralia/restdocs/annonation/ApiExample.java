/*
 * Marks a request-handling method with where its example JSON lives; getTestJson(Method) reads
 * path to find files under the classpath json folder.
 */
package com.quaralia.restdocs.annonation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is needed because the annotation is read through reflection with
 * getAnnotation.
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ApiExample
{

    /**
     * 名称
     * 
     * @return
     */
    String name() default "";

    /**
     * 文件路径，路径根目录为resources/json
     * 
     * @return
     */
    String path() default "";

    /**
     * 参数json
     * 
     * @return
     */
    String paramJson() default "";

    /**
     * 响应json
     * 
     * @return
     */
    String respJson() default "";
}
