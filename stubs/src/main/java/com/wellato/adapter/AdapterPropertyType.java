/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter;

/**
 * The properties an adapter tells about itself.
 */
public enum AdapterPropertyType {
    name, displayName, description, author
}
