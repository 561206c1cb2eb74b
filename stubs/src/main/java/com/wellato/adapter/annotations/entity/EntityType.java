/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an entity type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityType {
    String pluralName();
}
