/*
 * Drives RAMLMetadataExplorer against connections built from TestBackend's RAML files. It covers
 * listing the one group with its objects and services, describing the Items object with fields
 * merged from its actions, describing service inputs and nested outputs, and refusing broken JSON
 * schemas. The helpers names and element cast the untyped element lists to RAMLMetadata so they
 * can be compared by name.
 */
package com.wellato.adapter.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.raml.services.RAMLArrayMetadata;
import com.wellato.adapter.raml.services.RAMLMetadata;
import com.wellato.adapter.raml.services.RAMLObjectMetadata;
import com.wellato.adapter.raml.services.RAMLPrimitiveMetaData;
import com.wellato.adapter.raml.services.RAMLServicesMetadata;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RAMLMetadataExplorerTest {

    private final RAMLMetadataExplorer explorer = new RAMLMetadataExplorer();

    @Test
    void exploresOneGroupWithItsObjectsAndServices() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            RAMLConnectionManager connection = backend.connect(TestBackend.OBJECTS_RAML, Map.of());

            List<RAMLFile> groups = explorer.getAllGroups(connection);

            // One RAML file is expected to give one group, titled by the API's title.
            assertEquals(List.of("Catalog"), groups.stream().map(RAMLFile::getApiTitle).collect(Collectors.toList()));
            assertEquals(List.of("Items"), explorer.getResources(connection, groups.get(0)).stream()
                    .map(RAMLResource::getDisplayName).collect(Collectors.toList()));
            assertEquals(Set.of("getItem", "getSearch", "getNotes"), explorer.getServices(connection, groups.get(0)).stream()
                    .map(RAMLServicesMetadata::getDisplayName).collect(Collectors.toSet()));
        }
    }

    @Test
    void describesAnObjectWithFieldsMergedAcrossActions() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            RAMLConnectionManager connection = backend.connect(TestBackend.OBJECTS_RAML, Map.of());
            // A fresh RAMLResource carries only the display name; fetchResourceDetails is expected
            // to fill in its fields from the connection's model.
            RAMLResource items = new RAMLResource("Items");

            explorer.fetchResourceDetails(connection, items);

            Map<String, FieldType> types = new HashMap<>();
            List<String> primaryKeys = new ArrayList<>();
            for (RAMLResourceFieldMetaData field : items.getRamlResourceMetaData()) {
                types.put(field.getName(), field.getFieldType());
                if (field.isPrimaryKey()) {
                    primaryKeys.add(field.getName());
                }
            }
            // The expected map shows the merge across actions. GET's array items give id and name,
            // the Item schema used by POST and PUT adds active, and a type list such as ["string",
            // "null"] still comes out as STRING.
            assertEquals(Map.of("id", FieldType.INT, "name", FieldType.STRING, "active", FieldType.BOOLEAN), types);
            // Only id is expected as primary key, although GET declares it as a string and the
            // Item schema as a one-element list.
            assertEquals(List.of("id"), primaryKeys);
            // The object's URL is the base URI that connect filled in, joined with the resource
            // path.
            assertEquals("http://" + backend.hostAndPort() + "/items", connection.getResourceMap().get("Items").getUrl());
        }
    }

    @Test
    void describesServiceInputsAndNestedOutputs() throws Exception {
        // No backend runs here, because fetchDetails only reads the model. Giving apiKey as a
        // dynamic property keeps apiKey out of getOrder's expected inputs.
        RAMLConnectionManager connection = TestBackend.upload(
                TestBackend.SERVICES_RAML.getBytes(StandardCharsets.UTF_8), Map.of("apiKey", "k1"));
        // Service names pair the method with the display name: Order gives getOrder and postOrder,
        // and Form gives postForm.
        RAMLServicesMetadata getOrder = new RAMLServicesMetadata("getOrder");
        RAMLServicesMetadata postOrder = new RAMLServicesMetadata("postOrder");
        RAMLServicesMetadata postForm = new RAMLServicesMetadata("postForm");

        explorer.fetchDetails(connection, getOrder);
        explorer.fetchDetails(connection, postOrder);
        explorer.fetchDetails(connection, postForm);

        // userid and pwd are expected from the Basic Authentication scheme, beside the query
        // parameters and the resource's orderId URI parameter.
        assertEquals(Set.of("userid", "pwd", "expand", "limit", "orderId"), names(getOrder.getInputTypes()));
        RAMLPrimitiveMetaData expand = (RAMLPrimitiveMetaData) element(getOrder.getInputTypes(), "expand");
        assertEquals(FieldType.BOOLEAN, expand.getType());
        assertEquals("false", expand.getDefaultValue());
        // Outputs follow the 200 response schema. id, typed ["integer", "null"], is expected as
        // INT. customer, which has properties but no type, is still expected as an object. lines
        // is an array whose item fields become its elements.
        assertEquals(Set.of("id", "customer", "lines"), names(getOrder.getOutputTypes()));
        assertEquals(FieldType.INT, ((RAMLPrimitiveMetaData) element(getOrder.getOutputTypes(), "id")).getType());
        RAMLMetadata customer = element(getOrder.getOutputTypes(), "customer");
        assertInstanceOf(RAMLObjectMetadata.class, customer);
        assertEquals(Set.of("name"), names(customer.getElements()));
        RAMLMetadata lines = element(getOrder.getOutputTypes(), "lines");
        assertInstanceOf(RAMLArrayMetadata.class, lines);
        assertEquals(Set.of("product"), names(lines.getElements()));
        // postOrder's expected inputs join the credentials, the URI parameter and the fields of
        // the named Order schema.
        assertEquals(Set.of("userid", "pwd", "orderId", "product", "quantity"), names(postOrder.getInputTypes()));
        // A form body is expected to contribute its formParameters as inputs.
        assertEquals(Set.of("userid", "pwd", "note"), names(postForm.getInputTypes()));
        assertEquals(FieldType.STRING, ((RAMLPrimitiveMetaData) element(postForm.getInputTypes(), "note")).getType());
        // The Basic Authentication flag and the header default from the RAML are expected in the
        // connection's service map.
        assertTrue(connection.getServiceMap().get("getOrder").isBasicAuthProtected());
        assertEquals("web", connection.getServiceMap().get("getOrder").getHeaderMap().get("X-Channel").getDefaultValue());
    }

    @Test
    void refusesMalformedJsonSchemasOfObjectsAndServices() {
        // With the GET schema's primaryKey, /bad is an object, so its broken POST schema fails
        // while object metadata is read. Removing primaryKey below turns /bad into a service, so
        // the same schema fails on the services path, with a different message.
        String raml = "#%RAML 0.8\ntitle: T\nbaseUri: http://api.invalid\n/bad:\n  displayName: Bad\n"
                + "  get:\n    responses:\n      200:\n        body:\n          application/json:\n"
                + "            schema: |\n              {\"type\": \"object\", \"primaryKey\": \"id\", \"properties\": {}}\n"
                + "  post:\n    body:\n      application/json:\n        schema: |\n          {\"type\": [\n";

        DataAdapterException object = assertThrows(DataAdapterException.class,
                () -> TestBackend.upload(raml.getBytes(StandardCharsets.UTF_8), Map.of()));
        DataAdapterException service = assertThrows(DataAdapterException.class, () -> TestBackend.upload(
                raml.replace(", \"primaryKey\": \"id\"", "").getBytes(StandardCharsets.UTF_8), Map.of()));

        assertEquals("Error in json parsing", object.getMessage());
        assertTrue(service.getMessage().startsWith("Error in parsing json"));
    }

    /**
     * Collects the names into a set, so order and duplicates do not affect the comparison.
     */
    private static Set<String> names(List<Object> elements) {
        return elements.stream().map(element -> ((RAMLMetadata) element).getName()).collect(Collectors.toSet());
    }

    /**
     * Returns the first element with that name; orElseThrow fails the test with
     * NoSuchElementException when none matches.
     */
    private static RAMLMetadata element(List<Object> elements, String name) {
        return elements.stream().map(RAMLMetadata.class::cast).filter(element -> element.getName().equals(name)).findFirst()
                .orElseThrow();
    }
}
