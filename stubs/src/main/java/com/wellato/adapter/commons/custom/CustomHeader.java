/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.custom;

/**
 * A header that a service sends, with the value used when nothing else gives one.
 */
public interface CustomHeader {

    String getName();

    String getDefaultValue();
}
