/*
 * Describes this adapter to the framework by filling a map with its name, display name,
 * description and author. The method then returns that same map.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.annotations.AdapterInfo;

import java.util.HashMap;
import java.util.Map;

@Adapter
public class RAMLAdapter {

    /**
     * Each call overwrites the same four keys rather than adding entries. The caller gets this
     * live field, not a copy.
     */
    private final Map<AdapterPropertyType, Object> adapterProperties = new HashMap<>();

    @AdapterInfo
    public Map<AdapterPropertyType, Object> getAdapterProperties() {

        adapterProperties.put(AdapterPropertyType.name, "RAMLAdapter");
        adapterProperties.put(AdapterPropertyType.displayName, "RAML Adapter");
        adapterProperties
                .put(AdapterPropertyType.description, "RAML adapter lets you to  connect to backend APIs that are " + "documented in a RAML specification.");
        adapterProperties.put(AdapterPropertyType.author, "Example Vendor");

        return adapterProperties;
    }

}
