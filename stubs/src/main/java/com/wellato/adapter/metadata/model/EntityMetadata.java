/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.metadata.model;

/**
 * Metadata of an entity type.
 */
public class EntityMetadata {
}
