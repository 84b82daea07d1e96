/*
 * Keeps the ApplicationContext that Spring hands this component in a static field, so static code
 * can reach beans; getApplicationContext returns null until Spring has created this bean.
 */
package com.quaralia.frame.spring.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存Spring上下文，供静态方法读取bean
 *
 */
@Component
public class SpringContextUtil implements ApplicationContextAware
{
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        SpringContextUtil.applicationContext = applicationContext;
    }

    /**
     * 获取Spring上下文
     * 
     * @return
     */
    public static ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }
}
