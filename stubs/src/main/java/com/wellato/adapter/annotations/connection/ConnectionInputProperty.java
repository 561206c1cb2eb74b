/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that the user gives when connecting.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionInputProperty {
    String displayName();

    String description();

    UIFieldType uiFieldType();

    /**
     * How the host asks for the value.
     */
    enum UIFieldType {
        FILE
    }
}
