/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.exception;

/**
 * A failure that the adapter reports to the host.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAdapterException(String message) {
        super(message);
    }

    public DataAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
