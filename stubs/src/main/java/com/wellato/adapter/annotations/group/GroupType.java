/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.group;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a group node of the explorer tree.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupType {
    Class<?>[] children();
}
