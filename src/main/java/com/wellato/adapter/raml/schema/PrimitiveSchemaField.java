/*
 * Builds the metadata entry for a field that the factory did not send to the object or array
 * handler. Its JSON type is mapped to a FieldType, the required flag is recorded for the given
 * action and primary-key membership is set. The entry is then added to the caller's map, which is
 * returned as the same instance.
 */
package com.wellato.adapter.raml.schema;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.raml.RAMLConstants;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;
import com.wellato.adapter.raml.RAMLUtils;

import java.util.List;
import java.util.Map;

public class PrimitiveSchemaField implements SchemaField {
    private final String fieldKey;

    public PrimitiveSchemaField(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Override
    public Map<String, RAMLResourceFieldMetaData> getSchemaField(JsonObject fieldJson, List<String> primaryKeyFieldNames,
            String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap, RAMLResource resource)
            throws DataAdapterException {
        return processJsonField(fieldKey, fieldJson, primaryKeyFieldNames, action, fieldMetadataMap);
    }

    private static Map<String, RAMLResourceFieldMetaData> processJsonField(String fieldName, JsonObject fieldObj,
            List<String> keyFieldNames, String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap)
            throws DataAdapterException {
        // The first entry stored under a name is kept, so a later field with the same name leaves
        // the map unchanged.
        if (!fieldMetadataMap.containsKey(fieldName)) {
            // "type" must be present: a type name or a list of them.
            FieldType fieldType = RAMLUtils.convertJsonTypeToFieldType(RAMLUtils.getJsonTypeName(fieldObj.get(RAMLConstants.FIELD_TYPE)));
            RAMLResourceFieldMetaData fieldMetadata = new RAMLResourceFieldMetaData(fieldName, fieldType);
            JsonElement required = fieldObj.get(RAMLConstants.FIELD_REQUIRED);
            // Only a JSON boolean counts, so a string "true" or a missing required leaves the flag
            // unset for this action.
            if (required != null && required.isJsonPrimitive() && required.getAsJsonPrimitive().isBoolean()) {
                fieldMetadata.setRequiredByActionProperty(action, required.getAsBoolean());
            }
            // A null key list means no field is marked as a primary key.
            if (keyFieldNames != null && keyFieldNames.contains(fieldName)) {
                fieldMetadata.setPrimaryKey(true);
            }
            fieldMetadataMap.put(fieldName, fieldMetadata);
        }
        return fieldMetadataMap;
    }
}
