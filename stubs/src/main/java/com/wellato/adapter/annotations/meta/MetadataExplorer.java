/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.annotations.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class that explores the adapter's metadata.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataExplorer {
}
