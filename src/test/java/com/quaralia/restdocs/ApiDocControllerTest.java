/*
 * Checks the Swagger 2 document at /frame/restapidoc that is generated for the demo controllers.
 * It covers the host and base path taken from the request, the tag list, and parameter and
 * response examples drawn from files under json/user/list or from annotations. It also covers
 * which classes count as REST APIs and the controller's classpath check. In the expected strings,
 * quotes appear as &quot;, spaces as &nbsp; and line breaks as <br/>.
 */
package com.quaralia.restdocs;

import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.quaralia.restdocs.demo.DemoControllers;
import com.quaralia.restdocs.utils.ApiDocUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
public class ApiDocControllerTest
{
    /**
     * Expected rendering of the file parameter example for /user/list: {"page": 1} with quotes
     * escaped and the space as &nbsp;.
     */
    private static final String FILE_PARAM = "{&quot;page&quot;:&nbsp;1}";
    /**
     * Suffix expected after each POST parameter example under /user: a demo label, then the test
     * example {"page": 2} rendered the same way.
     */
    private static final String DEMO = "<br/>demo:<br/>{&quot;page&quot;:&nbsp;2}";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ApiDocController apiDocController;

    @Test
    public void documentTakesHostAndBasePathFromRequest() throws Exception
    {
        mockMvc.perform(get("/frame/restapidoc"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.swagger").value("2.0"))
                .andExpect(jsonPath("$.host").value("localhost"))
                .andExpect(jsonPath("$.basePath").value("/"))
                .andExpect(jsonPath("$.tags[*].name").value(hasItems("user-controller", "open-controller")))
                .andExpect(jsonPath("$.tags[*].description").isEmpty());
        // X-Forwarded-Prefix is applied to the base path, so the prefix /api gives /api/ with a
        // trailing slash.
        mockMvc.perform(get("/frame/restapidoc").header("X-Forwarded-Prefix", "/api"))
                .andExpect(jsonPath("$.basePath").value("/api/"));
        // An unknown group yields 200 with an empty body, not an error.
        mockMvc.perform(get("/frame/restapidoc").param("group", "nope"))
                .andExpect(status().isOk())
                .andExpect(content().string(""));
    }

    @Test
    public void examplesComeFromFilesThenAnnotations() throws Exception
    {
        // /user/list has no annotation, so both examples come from files, and its only response is
        // 200 with escaped text and no schema. The valid @ApiExample strings on /user/detail are
        // used instead, kept with newline and tab rather than escaped. The invalid paramJson on
        // /user/broken and the @Example on /user/copy both give the /user/list file example.
        // /open/ping has nothing and gets the placeholder. "公开" appears only where @ApiPublic
        // applies, so the GET on /user/detail lacks it.
        mockMvc.perform(get("/frame/restapidoc"))
                .andExpect(jsonPath("$.paths['/user/list'].post.parameters[0].description").value(FILE_PARAM + DEMO))
                .andExpect(jsonPath("$.paths['/user/list'].post.responses.*").value(hasSize(1)))
                .andExpect(jsonPath("$.paths['/user/list'].post.responses.200.schema").doesNotExist())
                .andExpect(jsonPath("$.paths['/user/list'].post.responses.200.description")
                        .value("{<br/>&quot;total&quot;:&nbsp;0<br/>}"))
                .andExpect(jsonPath("$.paths['/user/list'].post.identification").doesNotExist())
                .andExpect(jsonPath("$.paths['/user/detail'].post.parameters[0].description")
                        .value("{\n\t\"id\":1\n}" + DEMO))
                .andExpect(jsonPath("$.paths['/user/detail'].post.responses.200.description").value("{\n\t\"ok\":true\n}"))
                .andExpect(jsonPath("$.paths['/user/detail'].post.identification").value("公开"))
                .andExpect(jsonPath("$.paths['/user/detail'].get.identification").doesNotExist())
                .andExpect(jsonPath("$.paths['/user/broken'].post.parameters[0].description").value(FILE_PARAM + DEMO))
                .andExpect(jsonPath("$.paths['/user/copy'].post.parameters[0].description").value(FILE_PARAM + DEMO))
                .andExpect(jsonPath("$.paths['/open/ping'].get.responses.200.description")
                        .value("该接口未添加成功请求返回示例，以实际返回为准!"))
                .andExpect(jsonPath("$.paths['/open/ping'].get.identification").value("公开"));
    }

    @Test
    public void restApiClassesAreRequestMappingBeansNotIgnored()
    {
        assertTrue(ApiDocUtils.getRestApiClassList().contains(DemoControllers.UserController.class));
        assertFalse(ApiDocUtils.getRestApiClassList().contains(DemoControllers.HiddenController.class));
    }

    @Test
    public void existTellsWhetherClassIsOnClasspath()
    {
        // One name has a class in this build and the other has none.
        assertTrue(apiDocController.exist("com.quaralia.frame.api.common.Example"));
        assertFalse(apiDocController.exist("com.quaralia.frame.api.common.Missing"));
    }
}
