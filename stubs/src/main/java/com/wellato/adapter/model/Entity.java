/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.model;

/**
 * One record that the host reads or writes through an adapter.
 */
public interface Entity {

    Object getFieldValue(String fieldName);

    void setFieldValue(String fieldName, Object value);
}
