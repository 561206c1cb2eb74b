/*
 * Picks the handler for a schema field from its type name.
 */
package com.wellato.adapter.raml.schema;

import com.wellato.adapter.raml.RAMLConstants;

public final class SchemaFieldGeneratorFactory {
    public static SchemaField getSchemaField(String type, String fieldKey) {
        if (RAMLConstants.FIELD_TYPE_OBJECT.equals(type)) {
            return new ObjectSchemaField(fieldKey);
        } else if (RAMLConstants.FIELD_TYPE_ARRAY.equals(type)) {
            return new ArraySchemaField(fieldKey);
        }
        // Any other type name, including null, falls back to the primitive handler.
        return new PrimitiveSchemaField(fieldKey);
    }

    private SchemaFieldGeneratorFactory() {
    }
}
