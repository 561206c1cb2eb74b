/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that must be given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Mandatory {
}
