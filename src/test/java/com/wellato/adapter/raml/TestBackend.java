/*
 * Serves as both RAML source and HTTP endpoint for the adapter tests. A test either passes
 * OBJECTS_RAML through connect, which points BASE at this server, or passes SERVICES_RAML through
 * upload with a host property. It sets the next answer with reply, calls the adapter, then
 * inspects requests. handle records each request and answers with the current status, content type
 * and body, and close stops the server. upload alone needs no running server and serves tests that
 * only parse.
 */
package com.wellato.adapter.raml;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellato.adapter.exception.DataAdapterException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend that the tests' RAML files describe: a JDK HttpServer on 127.0.0.1 at a free port
 * that records each request and answers with the reply that the test sets.
 */
public final class TestBackend implements AutoCloseable {

    /**
     * Objects: Items (named global schema, root element items); services: getItem (a URI
     * parameter), getSearch (a query parameter) and getNotes (no primary key); an OAuth 2.0 scheme
     * without describedBy.
     */
    public static final String OBJECTS_RAML = """
            #%RAML 0.8
            title: Catalog
            baseUri: BASE
            schemas:
              - Item: |
                  {"type": "object", "primaryKey": ["id"], "properties": {"id": {"type": "integer"},
                    "name": {"type": ["string", "null"]}, "active": {"type": "boolean"}}}
            securitySchemes:
              - oauth:
                  type: OAuth 2.0
            /items:
              displayName: Items
              get:
                responses:
                  200:
                    body:
                      application/json:
                        schema: |
                          {"type": "object", "primaryKey": "id", "properties": {"items": {"type": "array",
                            "items": {"type": "object", "properties": {"id": {"type": "integer"},
                              "name": {"type": "string"}}}}}}
              post:
                body:
                  application/json:
                    schema: Item
              put:
                body:
                  application/json:
                    schema: Item
              delete:
              /{id}:
                displayName: Item
                get:
                  responses:
                    200:
                      body:
                        application/json:
                          schema: Item
            /search:
              displayName: Search
              get:
                queryParameters:
                  q:
                responses:
                  200:
                    body:
                      application/json:
                        schema: Item
            /notes:
              displayName: Notes
              get:
                responses:
                  200:
                    body:
                      application/json:
                        schema: |
                          {"type": "object", "properties": {"text": {"type": "string"}}}
            """;

    /**
     * Services only, behind Basic Authentication, on a host that the dynamic property host
     * replaces.
     */
    public static final String SERVICES_RAML = """
            #%RAML 0.8
            title: Orders
            version: v2
            baseUri: http://api.invalid/{version}
            schemas:
              - Order: |
                  {"type": "object", "properties": {"product": {"type": "string"}, "quantity": {"type": "integer"}}}
            securitySchemes:
              - basic:
                  type: Basic Authentication
            /orders/{orderId}:
              displayName: Order
              uriParameters:
                orderId:
                  type: integer
              get:
                headers:
                  X-Channel:
                    default: web
                queryParameters:
                  expand:
                    type: boolean
                    default: "false"
                  apiKey:
                  limit:
                    type: integer
                responses:
                  200:
                    body:
                      application/json:
                        schema: |
                          {"type": "object", "properties": {"id": {"type": ["integer", "null"]},
                            "customer": {"properties": {"name": {"type": "string"}}},
                            "lines": {"type": "array", "items": {"type": "object",
                              "properties": {"product": {"type": "string"}}}}}}
                  404:
                    description: No such order
              post:
                body:
                  application/json:
                    schema: Order
            /forms:
              displayName: Form
              post:
                body:
                  application/x-www-form-urlencoded:
                    formParameters:
                      note:
                        type: string
            """;

    /**
     * One request as the backend received it.
     */
    public static final class Request {
        public final String method;
        public final String uri;
        /**
         * The exchange's own Headers object, stored as is; tests read it with getFirst.
         */
        public final Headers headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // Keeps the path and raw query as received, so tests see escapes such as %2F
            // unchanged.
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            // Read here, while the exchange is still open, so tests can inspect the body after the
            // call returns.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * handle appends in arrival order, so a test indexes 0, 1, and so on to get the requests its
     * calls caused.
     */
    public final List<Request> requests = new ArrayList<>();

    private final HttpServer server;
    /**
     * The default answer is 200 with an empty JSON object, so tests that only check the request
     * need not call reply.
     */
    private int status = 200;
    private String contentType = "application/json";
    private String body = "{}";

    public TestBackend() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so all requests reach handle.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Sets the answer for every later request until reply is called again.
     */
    public void reply(int replyStatus, String replyContentType, String replyBody) {
        status = replyStatus;
        contentType = replyContentType;
        body = replyBody;
    }

    public String hostAndPort() {
        // Reads the port actually bound, since the server was created with port 0.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Connects as the host does: the upload as the RAML stream, then initializeRaml with the
     * dynamic connection properties. BASE in the RAML stands for this backend's URL.
     */
    public RAMLConnectionManager connect(String raml, Map<String, Object> dynamicProperties) throws DataAdapterException {
        // Replaces every BASE with this backend's address, then parses the text like any other
        // upload.
        return upload(raml.replace("BASE", "http://" + hostAndPort()).getBytes(StandardCharsets.UTF_8), dynamicProperties);
    }

    public static RAMLConnectionManager upload(byte[] upload, Map<String, Object> dynamicProperties) throws DataAdapterException {
        RAMLConnectionManager connection = new RAMLConnectionManager();
        // A null upload is passed on as a null stream, so tests can see how the manager treats a
        // missing upload.
        connection.setRamlStream(upload == null ? null : new ByteArrayInputStream(upload));
        connection.initializeRaml(dynamicProperties);
        return connection;
    }

    /**
     * synchronized so that concurrent requests append to requests and read the answer fields one
     * at a time.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests.add(new Request(exchange));
        // Encoded first because sendResponseHeaders needs the byte length, not the character
        // count. An empty body gives length 0, which HttpServer sends as a chunked response.
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        // Delay 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
