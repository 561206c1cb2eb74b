/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an explore method: the groups, or the children of one kind under a group.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Explore {
    Class<?> onGroupType() default Object.class;

    Class<?> forChild() default Object.class;
}
