/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.entity.operations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the read operation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Read {
}
