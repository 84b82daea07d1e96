/*
 * Serves a GET endpoint that returns a springfox documentation group as Swagger 2 JSON, rewritten
 * to show example payloads. getSwaggerDocumentation maps the cached Documentation to a Swagger
 * model and sets its base path and host from the current request (forwarded prefix, servlet
 * mapping, configured host). getDocumentation parses that string into a Jackson tree and strips
 * tag descriptions. It then walks every @Api class from ApiDocUtils and, for each method with a
 * resolvable mapping path, lets addExampleRef edit that path's operations in place. Example text
 * comes from annotations or from classpath files under /json, which dealJson reads from a
 * directory or a jar and HTML-escapes.
 */
package com.quaralia.restdocs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.api.common.Example;
import com.quaralia.restdocs.annonation.ApiExample;
import com.quaralia.restdocs.annonation.ApiPublic;
import com.quaralia.restdocs.utils.ApiDocUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Optional;

import io.swagger.annotations.Api;
import io.swagger.models.Swagger;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UrlPathHelper;

import springfox.documentation.annotations.ApiIgnore;
import springfox.documentation.service.Documentation;
import springfox.documentation.spring.web.DocumentationCache;
import springfox.documentation.spring.web.json.Json;
import springfox.documentation.spring.web.json.JsonSerializer;
import springfox.documentation.swagger2.mappers.ServiceModelToSwagger2Mapper;

@ApiIgnore
@RestController
public class ApiDocController {
    
    private static final Logger logger = LoggerFactory.getLogger(ApiDocController.class);
    
    /**
     * Holds the configured host property, or the literal "DEFAULT" when the property is unset;
     * hostName treats "DEFAULT" as meaning the host should come from the request.
     */
    private final String hostNameOverride;
    private final DocumentationCache documentationCache;
    private final ServiceModelToSwagger2Mapper swaggerMapper;
    private final JsonSerializer jsonSerializer;

    private final ObjectMapper mapper = new ObjectMapper();
    
    @Autowired
    public ApiDocController(
            Environment environment,
            DocumentationCache documentationCache,
            ServiceModelToSwagger2Mapper swaggerMapper,
            JsonSerializer jsonSerializer) {
        this.hostNameOverride
                = environment.getProperty("springfox.documentation.swagger.v2.host", "DEFAULT");
        this.documentationCache = documentationCache;
        this.swaggerMapper = swaggerMapper;
        this.jsonSerializer = jsonSerializer;
    }

    /**
     * Returns 200 with the rewritten JSON, or null when the group has no documentation. Any
     * exception during rewriting is logged and answered with 500 and the exception text as the
     * body.
     */
    @ApiIgnore
    @RequestMapping(value = "/frame/restapidoc", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<Json> getDocumentation(
            @RequestParam(value = "group", required = false) String swaggerGroup,
            HttpServletRequest servletRequest) {

        try {
            String result = getSwaggerDocumentation(swaggerGroup, servletRequest);
            if(result == null) {
                return null;
            }
            // The tree is edited in place by removeTagsDescription and addExampleRef, then written
            // back out once at the end.
            JsonNode swagger = mapper.readTree(result);

            // 移除tags的描述
            removeTagsDescription(swagger);

            // getMethods also yields inherited public methods; those without a RequestMapping give
            // a null path and are skipped.
            List<Class<?>> classList = ApiDocUtils.getRestApiClassList();
            for(Class<?> clazz : classList) {
                if(clazz.isAnnotationPresent(Api.class)) {
                    for(Method method : clazz.getMethods()) {
                        String apiRequestMappingStr = getApiRequestMappingStr(clazz, method);
                        if(apiRequestMappingStr != null) {
                            addExampleRef(swagger, apiRequestMappingStr,clazz,method);
                        }
                    }
                }
            }

            return new ResponseEntity<>(new Json(mapper.writeValueAsString(swagger)), HttpStatus.OK);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ResponseEntity<>(new Json(e.toString()), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }


    /**
     * A missing group parameter falls back to the "default" group. Returns null when no
     * documentation is cached under that name, which getDocumentation passes on as a null
     * response.
     */
    public String getSwaggerDocumentation(String swaggerGroup, HttpServletRequest servletRequest) {
        String groupName = Optional.fromNullable(swaggerGroup).or("default");
        Documentation documentation = documentationCache.documentationByGroup(groupName);
        if (documentation == null) {
            logger.warn("Unable to find specification for group {}", groupName);
            return null;
        }
        Swagger swagger = swaggerMapper.mapDocumentation(documentation);
        // The mapper's base path is passed in so the forwarded prefix can be prepended; an empty
        // resulting path becomes "/".
        UriComponents uriComponents = componentsFrom(servletRequest, swagger.getBasePath());
        swagger.basePath(StringUtil.isBlank(uriComponents.getPath()) ? "/" : uriComponents.getPath());
        // The host is only filled in when the mapped Swagger model left it blank.
        if (StringUtil.isBlank(swagger.getHost())) {
            swagger.host(hostName(uriComponents));
        }
        return JSONObject.toJSONString(jsonSerializer.toJson(swagger));
    }

    /**
     * With the "DEFAULT" sentinel the host comes from the request, adding the port only when one
     * is set (getPort gives -1 otherwise): host localhost, port 8080 gives "localhost:8080", no
     * port gives "localhost". Any other configured value is returned as is.
     */
    private String hostName(UriComponents uriComponents) {
        if ("DEFAULT".equals(hostNameOverride)) {
            String host = uriComponents.getHost();
            int port = uriComponents.getPort();
            if (port > -1) {
                return String.format("%s:%d", host, port);
            }
            return host;
        }
        return hostNameOverride;     
    }
    
    /**
     * Looks up the path key exactly as built by getApiRequestMappingStr, so a path springfox wrote
     * differently is left unchanged. Each matching operation gets example text on its first
     * parameter and its 200 response, and an optional public marker.
     */
    private void addExampleRef(JsonNode swagger, String apiRequestMappingStr, Class<?> clazz, Method method) {
        JsonNode pathsNode = swagger.get("paths");
        if(pathsNode == null) {
            return ;
        }
        JsonNode pathNode = pathsNode.get(apiRequestMappingStr);
        if(pathNode != null) {
            // Keys under a path are HTTP methods, such as get or post, so each respNode is one
            // operation. A method that names its HTTP methods only takes the operations of those.
            RequestMethod[] verbs = method.getAnnotation(RequestMapping.class).method();
            Iterator<String> respItor = pathNode.fieldNames();
            List<String> respFieldList = new ArrayList<>();
            while(respItor.hasNext()) {
                String respField = respItor.next();
                respFieldList.add(respField);
            }
            for(String respField : respFieldList) {
                // An empty verb array keeps every operation. With verbs {POST} and fields get and
                // post, get is skipped and post is processed, compared case-insensitively.
                if(verbs.length > 0 && Arrays.stream(verbs).noneMatch(verb -> verb.name().equalsIgnoreCase(respField))) {
                    continue;
                }
                JsonNode respNode = pathNode.get(respField);
                String examplePath = null;
                String paramJson = null;
                String respJson = null;
                
                // The frame Example annotation is looked up by class name first; the basic Example
                // is only tried when the frame class cannot be loaded.
                if(exist("com.quaralia.frame.api.common.Example")) {
                    if(method.isAnnotationPresent(Example.class)) {
                        examplePath = method.getAnnotation(Example.class).path();
                    }
                } else {
                    if(exist("com.quaralia.basic.api.common.Example")) {
                        if(method.isAnnotationPresent(com.quaralia.basic.api.common.Example.class)) {
                            examplePath = method.getAnnotation(com.quaralia.basic.api.common.Example.class).path();
                        }
                    }
                }
                
                // ApiExample's path replaces any Example path even when blank, then the blank
                // check below restores the mapping path. Inline JSON is parsed with fastjson and
                // reprinted pretty with null values kept. On a parse error the fields not yet set
                // stay null, so the file lookup supplies them.
                if(method.isAnnotationPresent(ApiExample.class)) {
                    ApiExample apiExample = method.getAnnotation(ApiExample.class);
                    examplePath = apiExample.path();
                    try {
                        if(StringUtil.isNotBlank(apiExample.paramJson())) {
                            JSONObject paramJsonObj = JSONObject.parseObject(apiExample.paramJson());
                            paramJson = JSON.toJSONString(paramJsonObj,
                                    SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                                    SerializerFeature.WriteDateUseDateFormat);
                        }

                        if(StringUtil.isNotBlank(apiExample.respJson())){
                            JSONObject respJsonObj = JSONObject.parseObject(apiExample.respJson());
                            respJson = JSON.toJSONString(respJsonObj,
                                    SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                                    SerializerFeature.WriteDateUseDateFormat);
                        }
                    } catch (Exception e) {
                        logger.error("请确认【" + clazz.getName() + "】REST接口类【" + method.getName()
                                    + "】接口方法上ApiExample注解定义的入参返回值说明是否是正确 的json格式字符串", e);
                    }
                }
                
                // With no path given, the mapping string names the resource folder, so
                // "/user/list" looks under "/json/user/list".
                if(StringUtil.isBlank(examplePath)) {
                    examplePath = apiRequestMappingStr;
                }
                
                // Only the operation's first parameter is described. Inline paramJson wins over a
                // file whose name contains "param"; a "test" file is appended as a demo only when
                // some example text exists.
                if(respNode.get("parameters") != null && !respNode.get("parameters").isNull()) {
                    ObjectNode param = (ObjectNode) respNode.get("parameters").get(0);
                    String exampleJson = StringUtil.isBlank(paramJson)? dealJson(clazz, "param", examplePath) : paramJson;
                    String demoJson = dealJson(clazz, "test", examplePath);
                    if(StringUtil.isNotBlank(exampleJson)) {
                        if(StringUtil.isNotBlank(demoJson)) {
                            param.put("description", exampleJson + "<br/>demo:<br/>" + demoJson);
                        } else {
                            param.put("description", exampleJson);
                        }
                    }                        
                }
                
                // 移除不必要的code显示
                if(respNode.get("responses") != null && !respNode.get("responses").isNull()) {
                    // Every response code except "200" is removed, the 200 schema is dropped, and
                    // its description becomes the example or a fixed note.
                    ObjectNode resp = (ObjectNode) respNode.get("responses");
                    Iterator<String> itor = resp.fieldNames();
                    List<String> delFieldList = new ArrayList<>();
                    while(itor.hasNext()) {
                        String fieldName = itor.next();
                        if(!"200".equals(fieldName)) {
                            delFieldList.add(fieldName);
                        }
                    }
                    resp.remove(delFieldList);
                    
                    String exampleJson = StringUtil.isBlank(respJson)? dealJson(clazz, "resp", examplePath) : respJson;
                    ObjectNode successResp = (ObjectNode) resp.get("200");
                    successResp.remove("schema");
                    if(StringUtil.isNotBlank(exampleJson)) {
                        successResp.put("description", exampleJson);
                    } else {
                        successResp.put("description", "该接口未添加成功请求返回示例，以实际返回为准!");                        
                    }
                }
                
                // ApiPublic on either the class or the method adds a non-standard "identification"
                // field to the operation.
                if(clazz.isAnnotationPresent(ApiPublic.class) || method.isAnnotationPresent(ApiPublic.class)) {
                    ObjectNode respNodeObj = (ObjectNode) respNode;
                    respNodeObj.put("identification", "公开");
                }
                
            }
        }
    }

    /**
     * Joins the first value of the class-level RequestMapping with the first value of the
     * method's, e.g. "/user" + "/list" gives "/user/list". The class value is read reflectively
     * through the annotation's value method. Any exception, such as a class without RequestMapping
     * or an empty value array, is logged and yields null, so the method is skipped.
     */
    private String getApiRequestMappingStr(Class<?> clazz, Method method) {
        String apiRequestMappingStr = null;
        if(method.isAnnotationPresent(RequestMapping.class)) {
            try {
                Annotation requestMapping = clazz.getAnnotation(RequestMapping.class);
                Method value = requestMapping.annotationType().getDeclaredMethod("value");  
                String[] valueArr = (String[]) value.invoke(requestMapping);
                String [] methodValueArr = method.getAnnotation(RequestMapping.class).value();
                apiRequestMappingStr = valueArr[0] + methodValueArr[0];
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return apiRequestMappingStr;
    }

    /**
     * Removes the description from each tag object; a document without tags is left unchanged.
     */
    private void removeTagsDescription(JsonNode swagger) {
        ArrayNode tagsNode = (ArrayNode) swagger.get("tags");
        if(tagsNode == null) {
            return ;
        }
        int len = tagsNode.size();
        for(int i=0; i < len; i++) {
            ObjectNode tagNode= (ObjectNode)tagsNode.get(i);
            tagNode.remove("description");
        }
    }

    /**
     * Resolves "/json" + path from the classpath root and returns the first matching file's text,
     * HTML-escaped, or null when the resource, a matching file or its content is missing. Whether
     * the URL string contains "jar:" decides between reading a directory and reading a jar.
     */
    private String dealJson(Class<?> clazz, String suffix, String path) {
        // 这里的json是最源码工程存放可用json和最终生产jar包里面存放的json的处理
        URL url = clazz.getResource("/json" + path);
        if(url == null) {
            return null;
        }
        String jarFileUrl = url.toString();
        List<String> jsons = new ArrayList<>();
        if(!jarFileUrl.contains("jar:")) {
            // 目录文件的处理
            String filePath = "";
            try {
                File file = new File(url.toURI());
                filePath = file.getAbsolutePath();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return null;
            }
            
            // Takes the first .json file in the utility's listing whose name contains the suffix;
            // a blank match returns null at once without trying later files.
            List<File> fileList = FileManagerUtil.getFileListByDirectory(filePath, ".json", new ArrayList<>());
            for(File file : fileList) {
                if(file.getName().contains(suffix)) {
                    String jsonStr = FileManagerUtil.getContentFromSystemByReader(file.getAbsolutePath());
                    
                    if(StringUtil.isBlank(jsonStr)) {
                        return null;
                    }
                    
                    jsons.add(jsonStr.trim());
                    break;
                }
            }
        } else {
            // jar文件的处理
            jsons = ApiDocUtils.getTestJson(ApiDocUtils.getJarFilePath(url), path, suffix);
        }
        
        // Escaping lets the JSON sit inside the HTML description fields that the documentation
        // page renders.
        String exampleJson = null;
        if(jsons!=null && !jsons.isEmpty()) {
            exampleJson = jsons.get(0);
            // CRLF must become <br/> before the \s replacement, because \s also matches \r and \n.
            // Files with bare \n get &nbsp; instead. For example, "{\r\n \"a\"}" becomes
            // "{<br/>&nbsp;&quot;a&quot;}".
            exampleJson = exampleJson.replaceAll("\\r\\n{1}", "<br/>");
            exampleJson = exampleJson.replaceAll("\\s{1}", "&nbsp;"); 
            exampleJson = exampleJson.replaceAll("\"{1}", "&quot;");
        }
        return exampleJson;
    }
    
    /**
     * Class.forName loads and initializes the class; only ClassNotFoundException counts as absent.
     */
    public boolean exist(String classname) {  
        boolean exist = true;  
        try {  
            Class.forName(classname);  
        }  
        catch (ClassNotFoundException e) {  
            exist = false;  
        }  
        return exist;  
    }  

    /**
     * Starts from the context path with the forwarded prefix and base path, then takes host and
     * port from the request when it names a host; otherwise the builder keeps the host it got from
     * the context path.
     */
    private static UriComponents componentsFrom(HttpServletRequest request, String basePath) {
        ServletUriComponentsBuilder builder = fromServletMapping(request, basePath);
        UriComponents components
                = UriComponentsBuilder.fromHttpRequest(new ServletServerHttpRequest(request)).build();
        String host = components.getHost();
        if (StringUtil.isBlank(host)) {
            return builder.build();
        }
        builder.host(host);
        builder.port(components.getPort());
        return builder.build();
    }
    
    /**
     * The path is replaced by prefix plus base path, and the servlet path is appended only when
     * the request has a non-blank path within its servlet mapping.
     */
    private static ServletUriComponentsBuilder fromServletMapping(HttpServletRequest request, String basePath) {
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromContextPath(request);
        builder.replacePath(prependForwardedPrefix(request, basePath));
        if (StringUtil.isNotBlank(new UrlPathHelper().getPathWithinServletMapping(request))) {
            builder.path(request.getServletPath());
        }
        return builder;
    }
    
    /**
     * With header "/api" and base path "/" this gives "/api/"; without the header the path is
     * returned unchanged.
     */
    private static String prependForwardedPrefix(HttpServletRequest request, String path) {
        String prefix = request.getHeader("X-Forwarded-Prefix");
        if (prefix != null) {
            return prefix + path;
        }
        return path;
    }
}
