package com.wellato.adapter.raml.crud;

import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.model.BinaryField;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.raml.RAMLResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an entity object with the properties to be used while creating or
 * updating the entity using RAML resource.
 */
public class RAMLEntity implements Entity {

    /**
     * HashMap allows null values, which processJsonNode stores for flattened keys. It does not
     * keep insertion order.
     */
    private final Map<String, Object> fieldData = new HashMap<>();
    private final RAMLResource ramlResource;
    private String opCode;

    /**
     * The resource is fixed at construction; every entity built while parsing a read shares the
     * same one.
     */
    public RAMLEntity(RAMLResource ramlResource) {
        this.ramlResource = ramlResource;
    }

    /**
     * Gets the property value associated with field name
     *
     * @param fieldName The property name whose value has to be fetched
     * @return The value of the provided field name
     */
    @Override
    public Object getFieldValue(String fieldName) {
        return fieldData.get(fieldName);
    }

    /**
     * Sets the property value for the provided field name.
     *
     * @param fieldName The property name to be updated
     * @param value The value of the provided field name to be updated
     */
    @Override
    public void setFieldValue(String fieldName, Object value) {
        fieldData.put(fieldName, value);
    }

    /**
     * Gets the list of property names present in the entity
     *
     * @return The list of property names
     */
    public Set<String> getFieldNames() {
        // Returns the map's live key view. Removing a name from it removes that field from the
        // entity.
        return fieldData.keySet();
    }

    /**
     * No entity metadata is kept; this always returns null.
     */
    public EntityMetadata getEntityMetaData() {
        return null;
    }

    /**
     * Related entities are not supported; always returns null.
     */
    public EntityList getRelatedEntities(String entityName) {
        return null;
    }

    /**
     * This is a no-op, so related entity lists passed in are discarded.
     */
    public void setRelatedEntities(String entityName, EntityList relatedEntityList) {

    }

    /**
     * Binary entities are not supported; always returns null.
     */
    public List<BinaryField> getBinaryEntities() {
        return null;
    }

    /**
     * Related entities are not supported; always returns null.
     */
    public Map<String, EntityList> getRelatedEntityMap() {
        return null;
    }

    /**
     * No entity name is kept; this always returns null.
     */
    public String getEntityName() {
        return null;
    }

    /**
     * Gets the metadata object corresponding to entity
     *
     * @return The metadata object corresponding to entity
     */
    public RAMLResource getRamlResource() {
        return ramlResource;
    }

    /**
     * Gets the operation code to which this entity corresponds to
     *
     * @return the operation code corresponding to entity
     */
    public String getOpCode() {
        return opCode;
    }

    /**
     * Sets the operation code to which this entity corresponds to
     *
     * @param opCode operation code corresponding to entity
     */
    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }
}
