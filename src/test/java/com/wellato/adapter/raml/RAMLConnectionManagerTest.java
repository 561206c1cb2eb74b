/*
 * Tests how RAMLConnectionManager turns an uploaded stream into its RAML model. The uploads are
 * plain RAML text, whose BASE TestBackend replaces with its own address, a zip whose main file
 * includes a schema, and several inputs it must refuse. It also checks how resources are split
 * into objects and services, and that destroyRaml releases both the model and the stream.
 */
package com.wellato.adapter.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.exception.DataAdapterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class RAMLConnectionManagerTest {

    @Test
    void sortsResourcesWithKeyAndNoParametersIntoObjectsAndTheRestIntoServices() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            // In OBJECTS_RAML only /items has a primary key and no parameters, so it is expected
            // to become the single object Items. /items/{id} has a URI parameter, /search has a
            // query parameter and /notes has no primary key, so they are expected as services
            // named by HTTP method plus display name.
            RAMLConnectionManager connection = backend.connect(TestBackend.OBJECTS_RAML, Map.of());

            assertEquals("Catalog", connection.getRaml().getTitle());
            assertEquals(Set.of("Items"), connection.getResourceMap().keySet());
            assertEquals(Set.of("getItem", "getSearch", "getNotes"), connection.getServiceMap().keySet());
        }
    }

    @Test
    void parsesTheMainFileOfAZipWithTheFilesItIncludes() throws Exception {
        // The zip holds a notes.raml without the RAML header beside api/main.raml, whose schema
        // include must resolve relative to api/. The expected title Zipped shows that the main
        // file, not notes.raml, was parsed.
        byte[] zip = zip(Map.of(
                "notes.raml", "not a main file",
                "api/main.raml", "#%RAML 0.8\ntitle: Zipped\nbaseUri: http://api.invalid\n/things:\n  displayName: Things\n"
                        + "  get:\n    responses:\n      200:\n        body:\n          application/json:\n"
                        + "            schema: !include schemas/thing.json\n",
                "api/schemas/thing.json", "{\"type\": \"object\", \"primaryKey\": \"code\", \"properties\": "
                        + "{\"code\": {\"type\": \"string\"}}}"));

        RAMLConnectionManager connection = TestBackend.upload(zip, Map.of());

        assertEquals("Zipped", connection.getRaml().getTitle());
        // The included schema's primaryKey "code" is expected to reach the Things object as its
        // first field, marked as primary key.
        RAMLResourceFieldMetaData code = connection.getResourceMap().get("Things").getRamlResourceMetaData().get(0);
        assertEquals("code", code.getName());
        assertTrue(code.isPrimaryKey());
    }

    @Test
    void refusesMissingGzippedMalformedAndRamlLessUploads() throws Exception {
        // A gzip stream of valid RAML text is expected to be refused, like a null upload and YAML
        // with an unclosed bracket.
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("#%RAML 0.8\ntitle: T\n".getBytes(StandardCharsets.UTF_8));
        }

        assertThrows(DataAdapterException.class, () -> TestBackend.upload(null, Map.of()));
        assertThrows(DataAdapterException.class, () -> TestBackend.upload(gzip.toByteArray(), Map.of()));
        assertThrows(DataAdapterException.class,
                () -> TestBackend.upload("#%RAML 0.8\ntitle: [oops\n".getBytes(StandardCharsets.UTF_8), Map.of()));
        // This zip's only entry carries the RAML header but not a .raml name, and the upload must
        // fail with the no-raml-file message.
        DataAdapterException noRaml = assertThrows(DataAdapterException.class,
                () -> TestBackend.upload(zip(Map.of("readme.txt", "#%RAML 0.8")), Map.of()));
        assertTrue(noRaml.getMessage().contains("Couldn't find any raml file"));
    }

    @Test
    void destroyDropsTheModelAndClosesTheUpload() throws Exception {
        boolean[] closed = {false};
        RAMLConnectionManager connection = new RAMLConnectionManager();
        // The anonymous subclass records close, so the test can see that destroyRaml closes the
        // stream given to setRamlStream.
        connection.setRamlStream(new ByteArrayInputStream("#%RAML 0.8\ntitle: T\n".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        connection.initializeRaml(Map.of());

        connection.destroyRaml();

        assertNull(connection.getRaml());
        assertTrue(closed[0]);
    }

    /**
     * Builds an in-memory zip with one entry per map key. Map.of gives no fixed iteration order,
     * so the tests cannot rely on entry order.
     */
    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
