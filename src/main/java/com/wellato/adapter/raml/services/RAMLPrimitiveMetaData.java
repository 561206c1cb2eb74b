package com.wellato.adapter.raml.services;

import com.wellato.adapter.metadata.model.FieldType;

/**
 * A single value in a service's input or output: a parameter, a credential or a JSON field.
 */
public class RAMLPrimitiveMetaData extends AbstractRAMLMetadata {

    private FieldType type;

    private String defaultValue;

    public RAMLPrimitiveMetaData(String name) {
        super(name);
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
