package com.quaralia.frame.api.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口示例
 *
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Example
{

    /**
     * 示例文件路径，路径根目录为resources/json
     * 
     * @return
     */
    String path() default "";
}
