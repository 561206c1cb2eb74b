/*
 * Checks that the adapter reports its internal name, display name and author through the map that
 * getAdapterProperties returns.
 */
package com.wellato.adapter.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellato.adapter.AdapterPropertyType;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RAMLAdapterTest {

    @Test
    void tellsTheAdaptersNameAndAuthor() {
        Map<AdapterPropertyType, Object> properties = new RAMLAdapter().getAdapterProperties();

        // The keys are enum constants, so each lookup reads exactly one reported property.
        assertEquals("RAMLAdapter", properties.get(AdapterPropertyType.name));
        assertEquals("RAML Adapter", properties.get(AdapterPropertyType.displayName));
        assertEquals("Example Vendor", properties.get(AdapterPropertyType.author));
    }
}
