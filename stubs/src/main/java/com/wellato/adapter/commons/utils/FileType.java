/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils;

/**
 * The kinds of file an adapter looks for in an upload, with their extensions.
 */
public enum FileType {
    RAML(".raml");

    private final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
