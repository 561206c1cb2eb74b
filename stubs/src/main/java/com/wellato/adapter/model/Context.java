/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.model;

/**
 * The context of one request.
 */
public class Context {
}
