/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class that holds a connection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionManager {
}
