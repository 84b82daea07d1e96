/*
 * Demo controllers that give the tests known inputs. UserController has a method without any
 * example annotation, one with valid @ApiExample strings and @ApiPublic, a GET on that same path
 * without @ApiPublic, one whose paramJson is not JSON, and one that uses @Example. OpenController
 * is marked public at class level, and HiddenController carries @ApiIgnore.
 */
package com.quaralia.restdocs.demo;

import com.quaralia.frame.api.common.Example;
import com.quaralia.restdocs.annonation.ApiExample;
import com.quaralia.restdocs.annonation.ApiPublic;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Controllers of the tests, documented by the application as a user's would be; their example
 * files are under src/test/resources/json/user/list/.
 */
public class DemoControllers
{
    @Api
    @RestController
    @RequestMapping("/user")
    public static class UserController
    {
        @RequestMapping(value = "/list", method = RequestMethod.POST)
        public String list(@RequestBody String body)
        {
            return body;
        }

        /**
         * Both strings are valid JSON, and the tests expect them to be shown instead of the files
         * under /user/list.
         */
        @ApiPublic
        @ApiExample(path = "/user/list", paramJson = "{\"id\":1}", respJson = "{\"ok\":true}")
        @RequestMapping(value = "/detail", method = RequestMethod.POST)
        public String detail(@RequestBody String body)
        {
            return body;
        }

        @RequestMapping(value = "/detail", method = RequestMethod.GET)
        public String detailByGet()
        {
            return "";
        }

        /**
         * paramJson is not JSON, and the tests expect /user/broken to show the same parameter
         * example as /user/list.
         */
        @ApiExample(path = "/user/list", paramJson = "not json")
        @RequestMapping(value = "/broken", method = RequestMethod.POST)
        public String broken(@RequestBody String body)
        {
            return body;
        }

        @Example(path = "/user/list")
        @RequestMapping(value = "/copy", method = RequestMethod.POST)
        public String copy(@RequestBody String body)
        {
            return body;
        }
    }

    @Api
    @ApiPublic
    @RestController
    @RequestMapping("/open")
    public static class OpenController
    {
        @RequestMapping(value = "/ping", method = RequestMethod.GET)
        public String ping()
        {
            return "pong";
        }
    }

    @ApiIgnore
    @RestController
    @RequestMapping("/hidden")
    public static class HiddenController
    {
    }
}
