/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.model;

/**
 * A binary field of an entity.
 */
public class BinaryField {
}
