/*
 * Invokes the getOrder service of SERVICES_RAML against a TestBackend and checks the request it
 * builds and the result it returns. The host dynamic property replaces the RAML's own host with
 * the backend's address. It also checks refusals both before and after the request is sent.
 */
package com.wellato.adapter.raml.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.raml.RAMLConnectionManager;
import com.wellato.adapter.raml.TestBackend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RAMLServicesMetadataTest {

    private final RAMLServicesMetadata getOrder = new RAMLServicesMetadata("getOrder");
    private TestBackend backend;
    private RAMLConnectionManager connection;

    @BeforeEach
    void connect() throws Exception {
        backend = new TestBackend();
        // host points the base URI at this backend, and apiKey gives the value of the apiKey query
        // parameter.
        connection = TestBackend.upload(TestBackend.SERVICES_RAML.getBytes(StandardCharsets.UTF_8),
                Map.of("host", backend.hostAndPort(), "apiKey", "k1"));
    }

    @AfterEach
    void stop() {
        backend.close();
    }

    @Test
    void invokesWithParametersVersionHeadersAndBasicAuthenticationOnTheDynamicHost() throws Exception {
        backend.reply(200, "application/json", "{\"id\": 5, \"customer\": {\"name\": \"Ann\"}}");
        Map<String, Object> inputs = new HashMap<>(Map.of("orderId", "5", "limit", "10", "userid", "ann", "pwd", "pw"));

        Map<String, Object> result = getOrder.invoke(inputs, connection, new Context());

        TestBackend.Request request = backend.requests.get(0);
        String[] uri = request.uri.split("\\?");
        // version v2 fills {version} in the base URI, and orderId fills the path segment.
        assertEquals("GET /v2/orders/5", request.method + " " + uri[0]);
        // Query order is not fixed, so the parameters are compared as a set. expand comes from its
        // RAML default, apiKey from the dynamic property and limit from the inputs.
        assertEquals(Set.of("expand=false", "apiKey=k1", "limit=10"), Set.of(uri[1].split("&")));
        assertEquals("web", request.headers.getFirst("X-Channel"));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes(StandardCharsets.UTF_8)),
                request.headers.getFirst("Authorization"));
        // Unlike processServiceResponse, which gives "7" for a number, invoke is expected to
        // return the number as a Long and the nested object as a map.
        assertEquals(5L, result.get("id"));
        assertEquals(Map.of("name", "Ann"), result.get("customer"));

        // A value holding / and ? is expected to be percent-encoded into a single path segment, so
        // it can neither add a path level nor start the query.
        getOrder.invoke(new HashMap<>(Map.of("orderId", "5/lines?all")), connection, new Context());
        assertTrue(backend.requests.get(1).uri.startsWith("/v2/orders/5%2Flines%3Fall?"));
    }

    @Test
    void refusesAMissingUriParameterAndFailedOrNonJsonResponses() {
        DataAdapterException missing = assertThrows(DataAdapterException.class,
                () -> getOrder.invoke(new HashMap<>(), connection, new Context()));
        assertEquals("Value of orderId is missing.", missing.getMessage());
        // The missing URI parameter is refused before any request reaches the backend.
        assertTrue(backend.requests.isEmpty());

        backend.reply(404, "application/json", "{}");
        DataAdapterException notFound = assertThrows(DataAdapterException.class,
                () -> getOrder.invoke(new HashMap<>(Map.of("orderId", "9")), connection, new Context()));
        // The error is expected to carry the RAML description of the 404 response.
        assertTrue(notFound.getMessage().contains("No such order"));

        // A 200 answer is still refused when its content type is not JSON.
        backend.reply(200, "text/plain", "done");
        assertThrows(DataAdapterException.class,
                () -> getOrder.invoke(new HashMap<>(Map.of("orderId", "9")), connection, new Context()));
    }
}
