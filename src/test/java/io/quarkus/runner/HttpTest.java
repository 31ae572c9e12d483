/*
 * Drives the running server over HTTP with the JDK client to check routing. It covers the OpenAPI
 * document in YAML or JSON, Swagger UI's redirect and files, RESTEasy as the fallback route,
 * disabled endpoints, and a start that fails when its port is taken.
 */
package io.quarkus.runner;

import org.junit.jupiter.api.Test;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpTest {

    @Test
    void openApiServesTheDocumentAsYamlOrJson() throws Exception {
        try (Started started = new Started()) {
            HttpResponse<String> yaml = get(started, "/q/openapi", "*/*");
            assertEquals(200, yaml.statusCode());
            assertTrue(yaml.body().contains("title: server API"), yaml.body());
            // JSON is chosen either by the format=JSON query parameter or by an Accept header of
            // application/json. Each way must give status 200 and the JSON title.
            for (String[] json : new String[][] {{"/q/openapi?format=JSON", "*/*"}, {"/q/openapi", "application/json"}}) {
                HttpResponse<String> response = get(started, json[0], json[1]);
                assertEquals(200, response.statusCode());
                assertTrue(response.body().contains("\"title\" : \"server API\""), response.body());
            }
        }
    }

    @Test
    void swaggerUiServesItsPageAndFiles() throws Exception {
        try (Started started = new Started()) {
            HttpResponse<String> redirect = get(started, "/swagger-ui", "*/*");
            // The JDK client does not follow redirects by default, so the 302 and its Location
            // header can be checked directly.
            assertEquals(302, redirect.statusCode());
            assertEquals("/swagger-ui/", redirect.headers().firstValue("Location").orElse(null));
            HttpResponse<String> page = get(started, "/swagger-ui/", "*/*");
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains("/q/openapi"), page.body());
            assertEquals(200, get(started, "/swagger-ui/swagger-ui-bundle.js", "*/*").statusCode());
            assertEquals(200, get(started, "/swagger-ui/swagger-ui.css", "*/*").statusCode());
        }
    }

    @Test
    void otherPathsReachResteasy() throws Exception {
        try (Started started = new Started()) {
            HttpResponse<String> response = get(started, "/jobs", "*/*");
            // This path matches neither the OpenAPI nor the Swagger UI route, so it falls to the
            // RESTEasy handler and answers 404.
            assertEquals(404, response.statusCode());
            // Vert.x answers a request that no handler takes with a page of its own.
            assertEquals("", response.body());
        }
    }

    @Test
    void disabledOpenApiAndSwaggerUiAnswerNotFound() throws Exception {
        try (Started started = new Started("quarkus.smallrye-openapi.enable", "false", "quarkus.swagger-ui.enable", "false")) {
            // With both features disabled, their paths answer 404 instead of serving content.
            assertEquals(404, get(started, "/q/openapi", "*/*").statusCode());
            assertEquals(404, get(started, "/swagger-ui/", "*/*").statusCode());
        }
    }

    @Test
    void portInUseFailsTheStart() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // The socket keeps its port bound for the whole start. Binding the HTTP server to that
            // port must fail with BindException.
            assertInstanceOf(BindException.class, Started.failedStart("quarkus.http.port", String.valueOf(taken.getLocalPort())));
        }
    }

    private static HttpResponse<String> get(Started started, String path, String accept) throws Exception {
        // Every request goes to localhost on the port Started reports and sends the given Accept
        // header.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + started.port + path)).header("Accept", accept).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
