/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.metadata.model;

/**
 * The type of an entity's field or a service's parameter.
 */
public enum FieldType {
    BOOLEAN, BINARY, STRING, INT, DOUBLE, DATE
}
