/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class that reads and writes entities of a type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityTypeController {
    Class<?> forEntityType();
}
