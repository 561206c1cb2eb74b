/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.mobilefabric.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Extracts uploaded zips into folders of their own.
 */
public final class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Extracts the zip into a new folder under outputFolder and returns that folder's path.
     */
    public static String unzipFile(InputStream zipStream, String outputFolder) throws IOException {
        Path parent = Files.createDirectories(Paths.get(outputFolder));
        Path target = Files.createTempDirectory(parent, "upload");
        ZipInputStream zip = new ZipInputStream(zipStream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            Path file = target.resolve(entry.getName());
            if (entry.isDirectory()) {
                Files.createDirectories(file);
            } else {
                Files.createDirectories(file.getParent());
                Files.copy(zip, file);
            }
        }
        return target.toString();
    }

    /**
     * Removes the folder and all it holds; a failure is ignored.
     */
    public static void deleteFolderRecursively(String folder) {
        FileUtils.deleteQuietly(new File(folder));
    }
}
