/*
 * Checks that processServiceResponse turns JSON text into a map that keeps key order, with scalars
 * as strings, arrays as lists, nested objects as maps and JSON null as null.
 */
package com.wellato.adapter.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RAMLServiceMetadataHelperTest {

    @Test
    void turnsAJsonResponseIntoMapsListsAndText() throws Exception {
        Map<String, Object> map = RAMLServiceMetadataHelper.processServiceResponse(
                "{\"id\": 7, \"ok\": true, \"lines\": [{\"qty\": 2}, null], \"note\": null}");

        // Copying the key set into a list makes the comparison check the order of the document's
        // keys.
        assertEquals(List.of("id", "ok", "lines", "note"), List.copyOf(map.keySet()));
        assertEquals("7", map.get("id"));
        assertEquals("true", map.get("ok"));
        assertEquals(Arrays.asList(Map.of("qty", "2"), null), map.get("lines"));
        assertNull(map.get("note"));
        // Blank text is expected to give an empty map, not an error.
        assertEquals(Map.of(), RAMLServiceMetadataHelper.processServiceResponse(" "));
    }
}
