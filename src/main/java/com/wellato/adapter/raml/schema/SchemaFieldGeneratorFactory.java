package com.wellato.adapter.raml.schema;

public final class SchemaFieldGeneratorFactory {
    /**
     * Comparison is case-sensitive. Any other type, null included, gives a primitive field.
     */
    public static SchemaField getSchemaField(String type, String fieldKey) {
        if ("object".equals(type)) {
            return new ObjectSchemaField(fieldKey);
        } else if ("array".equals(type)) {
            return new ArraySchemaField(fieldKey);
        }
        return new PrimitiveSchemaField(fieldKey);
    }

    private SchemaFieldGeneratorFactory() {
    }
}
