/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the field that holds a node's qualified name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface QualifiedName {
}
