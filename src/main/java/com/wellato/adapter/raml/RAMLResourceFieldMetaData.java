/*
 * Describes one field of a RAML resource: its name, display name, primary key flag, field type,
 * and whether each action requires it. Equality and hashing ignore the case of the name, so list
 * and hash lookups treat differently cased names as the same field.
 */
package com.wellato.adapter.raml;

import com.wellato.adapter.annotations.entity.EntityAttributeType;
import com.wellato.adapter.annotations.meta.DisplayName;
import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.meta.RuntimeInfo;
import com.wellato.adapter.annotations.param.PrimaryKey;
import com.wellato.adapter.metadata.model.FieldType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@EntityAttributeType
public class RAMLResourceFieldMetaData {

    @Name
    private String name;

    @DisplayName
    private String displayName;

    @PrimaryKey
    private boolean primaryKey;
    @RuntimeInfo
    private FieldType fieldType;
    /**
     * Maps an action name to whether that action requires the field; it starts empty.
     */
    private Map<String, Boolean> requiredByAction = new HashMap<>();

    public RAMLResourceFieldMetaData() {

    }

    public RAMLResourceFieldMetaData(String name) {
        this.name = name;
    }

    public RAMLResourceFieldMetaData(String name, FieldType fieldType) {
        this(name);
        this.fieldType = fieldType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setRequiredByActionProperty(String action, boolean isRequired) {
        // A second call for the same action replaces the earlier value.
        this.requiredByAction.put(action, isRequired);
    }

    /**
     * Fields are equal when their names match ignoring case. This is what removes duplicates
     * across actions; hashCode folds case the same way.
     */
    @Override
    public boolean equals(Object obj) {
        RAMLResourceFieldMetaData object = (RAMLResourceFieldMetaData) obj;
        return ( object.getName().compareToIgnoreCase(this.name)) == 0;
    }

    @Override
    public int hashCode() {
        // Each code point is converted to upper case and then to lower case. Id and ID both become
        // code points 105 and 100 and hash alike, matching equals.
        return Arrays.hashCode(this.name.codePoints().map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }
}
