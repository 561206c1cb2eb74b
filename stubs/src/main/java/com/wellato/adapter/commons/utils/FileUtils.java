/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.adapter.commons.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds files in an extracted upload.
 */
public final class FileUtils {

    private static final String MAIN_FILE_MARK = "#%RAML";

    private FileUtils() {
    }

    /**
     * The main files of a type at the folder's root, then one level below, each level in name
     * order. A main file's first line starts with #%RAML; included fragments don't.
     */
    public static List<Path> getAllMainResourcePaths(String folder, FileType fileType) throws IOException {
        List<Path> mainFiles = new ArrayList<>();
        List<Path> rootEntries = sortedEntries(Paths.get(folder));
        addMainFiles(rootEntries, fileType, mainFiles);
        for (Path entry : rootEntries) {
            if (Files.isDirectory(entry)) {
                addMainFiles(sortedEntries(entry), fileType, mainFiles);
            }
        }
        return mainFiles;
    }

    private static void addMainFiles(List<Path> entries, FileType fileType, List<Path> mainFiles) throws IOException {
        for (Path file : entries) {
            if (Files.isRegularFile(file) && file.getFileName().toString().endsWith(fileType.getExtension())
                    && isMainFile(file)) {
                mainFiles.add(file);
            }
        }
    }

    private static List<Path> sortedEntries(Path folder) throws IOException {
        try (Stream<Path> entries = Files.list(folder)) {
            return entries.sorted().collect(Collectors.toList());
        }
    }

    private static boolean isMainFile(Path file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String firstLine = reader.readLine();
            return firstLine != null && firstLine.startsWith(MAIN_FILE_MARK);
        }
    }
}
