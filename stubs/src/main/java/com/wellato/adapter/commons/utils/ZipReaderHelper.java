/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils;

import com.wellato.adapter.exception.DataAdapterException;

import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Tells an upload's type by its first bytes.
 */
public final class ZipReaderHelper {

    /**
     * The types an upload can have.
     */
    public enum FILETYPE {
        ZIP, GZIP, OTHER
    }

    private ZipReaderHelper() {
    }

    /**
     * Reads up to four bytes, pushes them back, and compares them with the zip and gzip magic
     * numbers.
     */
    public static FILETYPE getType(PushbackInputStream stream) throws DataAdapterException {
        byte[] head = new byte[4];
        try {
            int length = stream.readNBytes(head, 0, head.length);
            stream.unread(head, 0, length);
            if (length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
                return FILETYPE.ZIP;
            }
            if (length >= 2 && (head[0] & 0xFF) == 0x1F && (head[1] & 0xFF) == 0x8B) {
                return FILETYPE.GZIP;
            }
            return FILETYPE.OTHER;
        } catch (IOException e) {
            throw new DataAdapterException("Could not read the upload: " + e.getMessage(), e);
        }
    }
}
