/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.criteria;

/**
 * Criteria that narrow a read.
 */
public class Criteria {
}
