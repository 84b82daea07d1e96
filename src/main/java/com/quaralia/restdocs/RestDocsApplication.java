/*
 * Starts the Spring Boot application with Swagger 2 enabled, scanning everything under
 * com.quaralia so components such as SpringContextUtil in the frame package are found.
 */
package com.quaralia.restdocs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 启动类：扫描com.quaralia，开启Swagger 2
 *
 */
@EnableSwagger2
@SpringBootApplication(scanBasePackages = "com.quaralia")
public class RestDocsApplication
{
    /**
     * 启动应用
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        SpringApplication.run(RestDocsApplication.class, args);
    }
}
