/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the adapter's main class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Adapter {
}
