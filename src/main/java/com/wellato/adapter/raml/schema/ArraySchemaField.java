/*
 * Turns an array field of a RAML JSON schema into field metadata. It first registers the field key
 * as a root element on the resource. It then hands the array's object item schema to a new
 * RAMLProcessor, which fills the shared metadata map and returns it.
 */
package com.wellato.adapter.raml.schema;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.raml.RAMLConstants;
import com.wellato.adapter.raml.RAMLProcessor;
import com.wellato.adapter.raml.RAMLResource;
import com.wellato.adapter.raml.RAMLResourceFieldMetaData;
import com.wellato.adapter.raml.RAMLUtils;

import java.util.List;
import java.util.Map;

public class ArraySchemaField implements SchemaField {
    private final String fieldKey;

    ArraySchemaField(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Override
    public Map<String, RAMLResourceFieldMetaData> getSchemaField(JsonObject fieldJson, List<String> primaryKeyFieldNames,
            String action, Map<String, RAMLResourceFieldMetaData> fieldMetadataMap, RAMLResource resource)
            throws DataAdapterException {

        resource.addRootElement(fieldKey);
        /**
         * Only Array[Object] is handled: the item schema of type object is the one
         * passed on for processing
         */
        JsonObject arrayItems = null;
        JsonElement jsonElement = fieldJson.get(RAMLConstants.ARRAY_ITEMS);
        // A single items object is used as it is, whatever its own type.
        if (jsonElement.isJsonObject()) {
            arrayItems = fieldJson.getAsJsonObject(RAMLConstants.ARRAY_ITEMS);
        } else if (jsonElement.isJsonArray()) {
            JsonArray array = fieldJson.getAsJsonArray(RAMLConstants.ARRAY_ITEMS);
            // The loop does not stop at the first match, so the last object-typed entry wins: for
            // items [{type: string}, {type: object}, {type: object}] the third entry is chosen.
            for (int i = 0; i < array.size(); i++) {
                JsonObject json = array.get(i).getAsJsonObject();
                // Every array entry must be a JSON object; one without a "type", such as a
                // reference, is skipped.
                if (json.get(RAMLConstants.FIELD_TYPE) != null && RAMLConstants.FIELD_TYPE_OBJECT.equals(RAMLUtils.getJsonTypeName(json.get(RAMLConstants.FIELD_TYPE)))) {
                    arrayItems = array.get(i).getAsJsonObject();
                }
            }
        }
        // When items is neither an object nor an array, or no array entry is object-typed,
        // arrayItems is still null when it is passed on here.
        RAMLProcessor ramlProcessor = new RAMLProcessor();
        return ramlProcessor.getSchemaFields(arrayItems, primaryKeyFieldNames, action, fieldMetadataMap, resource);
    }
}
