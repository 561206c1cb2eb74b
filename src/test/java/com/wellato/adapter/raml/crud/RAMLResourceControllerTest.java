/*
 * Runs RAMLResourceController's read, create, update and delete calls for the Items object against
 * a new TestBackend in each test. It checks the method, path, headers and JSON body that are sent
 * and how the replies are read. Each test connects with OBJECTS_RAML beforehand, and afterwards
 * destroys the model and stops the server.
 */
package com.wellato.adapter.raml.crud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.raml.RAMLConnectionManager;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.TestBackend;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RAMLResourceControllerTest {

    private final RAMLResourceController controller = new RAMLResourceController();
    private final RAMLResource items = new RAMLResource("Items");
    private TestBackend backend;
    private RAMLConnectionManager connection;

    @BeforeEach
    void connect() throws Exception {
        backend = new TestBackend();
        connection = backend.connect(TestBackend.OBJECTS_RAML, Map.of());
    }

    @AfterEach
    void stop() {
        // The model is dropped and its upload closed before the server stops.
        connection.destroyRaml();
        backend.close();
    }

    @Test
    void readsEntitiesFromTheRootElementsAndFlattensUndeclaredObjects() throws Exception {
        // The entities sit under the items root element beside an unrelated total field. The
        // expectations show that only items is read, numbers become strings, and the nested meta
        // object is flattened into its color field.
        backend.reply(200, "application/json",
                "{\"total\": 2, \"items\": [{\"id\": 1, \"name\": \"Pen\", \"meta\": {\"color\": \"red\"}}, {\"id\": 2}]}");

        List<Entity> entities = controller.getAll(connection, items, null, new Context()).getEntities();

        assertEquals("GET /items", backend.requests.get(0).method + " " + backend.requests.get(0).uri);
        assertEquals(2, entities.size());
        assertEquals("1", entities.get(0).getFieldValue("id"));
        assertEquals("Pen", entities.get(0).getFieldValue("name"));
        assertEquals("red", entities.get(0).getFieldValue("color"));
        assertNull(entities.get(0).getFieldValue("meta"));
        assertEquals("2", entities.get(1).getFieldValue("id"));
    }

    @Test
    void createsWithTheEntityAsJsonPayload() throws Exception {
        // A non-ASCII character checks the encoding, because Request decodes the body as UTF-8 and
        // the name only matches when it was sent as UTF-8.
        controller.create(connection, items, entity(3L, "Cap \u6f22", true), new Context());

        assertEquals("POST /items", backend.requests.get(0).method + " " + backend.requests.get(0).uri);
        assertEquals("application/json; charset=UTF-8", backend.requests.get(0).headers.getFirst("Content-Type"));
        // Comparing parsed JSON ignores key order and spacing.
        assertEquals(JsonParser.parseString("{\"id\": 3, \"name\": \"Cap \u6f22\", \"active\": true}"),
                JsonParser.parseString(backend.requests.get(0).body));
    }

    @Test
    void updatesWithTheEntityAsJsonPayloadLeavingOutNullValues() throws Exception {
        // active is null, and the expected payload has no active key at all.
        controller.update(connection, items, entity(3L, "Cap", null), new Context());

        assertEquals("PUT /items", backend.requests.get(0).method + " " + backend.requests.get(0).uri);
        assertEquals(JsonParser.parseString("{\"id\": 3, \"name\": \"Cap\"}"), JsonParser.parseString(backend.requests.get(0).body));
    }

    @Test
    void deletesByPrimaryKeyAsQueryParameter() throws Exception {
        controller.delete(connection, items, entity(3L, "Cap", true), new Context());

        // The primary key id from the Items schema is expected as query parameter id=3, not as a
        // path segment or a body.
        assertEquals("DELETE /items?id=3", backend.requests.get(0).method + " " + backend.requests.get(0).uri);
    }

    @Test
    void refusesFailedAndNonJsonResponses() {
        // A 500 status must fail getAll. Then a 200 with text/plain must fail create even though
        // the body is valid JSON.
        backend.reply(500, "application/json", "{}");
        assertThrows(DataAdapterException.class, () -> controller.getAll(connection, items, null, new Context()));

        backend.reply(200, "text/plain", "{}");
        assertThrows(DataAdapterException.class, () -> controller.create(connection, items, entity(1L, "x", true), new Context()));
    }

    /**
     * Binds the entity to items and sets the three declared fields; a null value is passed through
     * so the update test can check that it is left out.
     */
    private RAMLEntity entity(Long id, String name, Boolean active) {
        RAMLEntity entity = new RAMLEntity(items);
        entity.setFieldValue("id", id);
        entity.setFieldValue("name", name);
        entity.setFieldValue("active", active);
        return entity;
    }
}
