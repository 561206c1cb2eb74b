/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the getter of an entity's attributes.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityAttributeTypeList {
}
