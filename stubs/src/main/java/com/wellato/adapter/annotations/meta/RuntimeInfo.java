/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field that the host reads at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeInfo {
}
