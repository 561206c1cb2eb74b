/*
 * Common contract for the schema field handlers: each takes one field's JSON, adds the metadata it
 * yields to the given map and returns that map.
 */
package com.wellato.adapter.raml.schema;

import com.google.gson.JsonObject;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;

import java.util.List;
import java.util.Map;

public interface SchemaField {
    Map<String, RAMLResourceFieldMetaData> getSchemaField(JsonObject fieldJson, List<String> primaryKeyFieldNames,
            String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap, RAMLResource resource)
            throws DataAdapterException;
}
