/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the method that describes an entity type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DescribeEntity {
    Class<?> onEntityType();
}
