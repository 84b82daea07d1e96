/*
 * Tests the document served at /frame/restapidoc under two settings. A configured host property
 * replaces the request's host in the document. An exception from the Swagger mapper gives a 500
 * response whose body begins with the exception's class name and message.
 */
package com.quaralia.restdocs;

import static org.hamcrest.Matchers.startsWith;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.test.web.servlet.MockMvc;

import springfox.documentation.swagger2.mappers.ServiceModelToSwagger2Mapper;

@SpringBootTest(properties = "springfox.documentation.swagger.v2.host=docs.quaralia.test:9000")
@AutoConfigureMockMvc
public class ApiDocControllerSettingsTest
{
    @Autowired
    private MockMvc mockMvc;

    /**
     * A spy keeps the real mapper for the host test while letting the exception test make
     * mapDocumentation throw.
     */
    @SpyBean
    private ServiceModelToSwagger2Mapper swaggerMapper;

    @Test
    public void hostPropertyReplacesRequestHost() throws Exception
    {
        mockMvc.perform(get("/frame/restapidoc"))
                .andExpect(jsonPath("$.host").value("docs.quaralia.test:9000"));
    }

    @Test
    public void exceptionAnswers500WithItsText() throws Exception
    {
        // any() matches whatever documentation the endpoint builds, so mapping always throws
        // before a document is returned.
        doThrow(new IllegalStateException("broken mapper")).when(swaggerMapper).mapDocumentation(any());
        mockMvc.perform(get("/frame/restapidoc"))
                .andExpect(status().isInternalServerError())
                .andExpect(content().string(startsWith("java.lang.IllegalStateException: broken mapper")));
    }
}
