/*
 * Handles an object field of a RAML JSON schema. The field key is registered as a root element on
 * the resource, and then a new RAMLProcessor walks the field's own JSON, adding the nested fields
 * to the shared metadata map and returning it.
 */
package com.wellato.adapter.raml.schema;

import com.google.gson.JsonObject;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.RAMLProcessor;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;

import java.util.List;
import java.util.Map;

public class ObjectSchemaField implements SchemaField {

    private final String fieldKey;

    ObjectSchemaField(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Override
    public Map<String, RAMLResourceFieldMetaData> getSchemaField(JsonObject fieldJson, List<String> primaryKeyFieldNames,
            String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap, RAMLResource resource)
            throws DataAdapterException {
        resource.addRootElement(fieldKey);
        RAMLProcessor ramlProcessor = new RAMLProcessor();
        return ramlProcessor.getSchemaFields(fieldJson, primaryKeyFieldNames, action, fieldMetadataMap, resource);
    }

}
