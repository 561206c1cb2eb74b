package com.wellato.adapter.raml;

import com.wellato.adapter.commons.custom.CustomHeader;

/**
 * A header declared by an action or a security scheme, with its declared default value.
 */
public class RAMLHeader implements CustomHeader {

    private final String name;

    private String defaultValue;

    public RAMLHeader(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
