/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the flag that tells whether a field is a primary key.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
