/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service's outputs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceOutput {
}
