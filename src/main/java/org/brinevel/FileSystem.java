package org.brinevel;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * A computer's files (absolute path to bytes) and directories. It is stored whole inside
 * ComputerData; every change outside the Silently forms marks the owner dirty.
 */
public class FileSystem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, byte[]> files = new TreeMap<>();
    private final Set<String> directories = new TreeSet<>(Set.of("/"));

    private transient ComputerData owner;

    public void bindOwner(ComputerData owner) {
        this.owner = owner;
    }

    /**
     * Gives an absolute path with ".", ".." and repeated or trailing slashes folded, so
     * "a//b/../c/" gives "/a/c".
     */
    public String normalizePath(String path) {
        Deque<String> parts = new ArrayDeque<>();
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                parts.pollLast();
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.addLast(part);
            }
        }
        return "/" + String.join("/", parts);
    }

    /** Relative paths are taken from directory. */
    public String resolve(String directory, String path) {
        return normalizePath(path.startsWith("/") ? path : directory + "/" + path);
    }

    public synchronized Map<String, byte[]> copyFiles() {
        Map<String, byte[]> copy = new TreeMap<>();
        files.forEach((path, bytes) -> copy.put(path, bytes.clone()));
        return copy;
    }

    public synchronized Set<String> copyDirectories() {
        return new TreeSet<>(directories);
    }

    public synchronized boolean isEmpty() {
        return files.isEmpty() && directories.size() == 1;
    }

    public synchronized boolean exists(String path) {
        String normalized = normalizePath(path);
        return files.containsKey(normalized) || directories.contains(normalized);
    }

    public synchronized boolean isDirectory(String path) {
        return directories.contains(normalizePath(path));
    }

    public synchronized byte[] read(String path) {
        byte[] bytes = files.get(normalizePath(path));
        if (bytes == null) {
            throw new IllegalArgumentException("No such file: " + normalizePath(path));
        }
        return bytes.clone();
    }

    /** Writing needs the parent directory to exist already. */
    public synchronized void write(String path, byte[] bytes) {
        String normalized = normalizePath(path);
        if (!directories.contains(parentOf(normalized))) {
            throw new IllegalArgumentException("No such directory: " + parentOf(normalized));
        }
        files.put(normalized, bytes.clone());
        markOwnerDirty();
    }

    /** Makes the directory and its missing parents; an existing directory is kept. */
    public synchronized void createDirectory(String path) {
        createDirectorySilently(path);
        markOwnerDirty();
    }

    /** Deletes a file or an empty directory; the root stays. */
    public synchronized void delete(String path) {
        String normalized = normalizePath(path);
        if (files.remove(normalized) == null) {
            if (!directories.contains(normalized) || normalized.equals("/")) {
                throw new IllegalArgumentException("Cannot delete: " + normalized);
            }
            if (!list(normalized).isEmpty()) {
                throw new IllegalArgumentException("Directory not empty: " + normalized);
            }
            directories.remove(normalized);
        }
        markOwnerDirty();
    }

    /** The sorted names of a directory's files and directories. */
    public synchronized List<String> list(String path) {
        String normalized = normalizePath(path);
        if (!directories.contains(normalized)) {
            throw new IllegalArgumentException("No such directory: " + normalized);
        }
        return Stream.concat(files.keySet().stream(), directories.stream())
            .filter(child -> !child.equals("/") && parentOf(child).equals(normalized))
            .map(child -> child.substring(child.lastIndexOf('/') + 1))
            .distinct()
            .sorted()
            .toList();
    }

    /** Used by migration before an owner is bound: missing parents are made, nothing is marked. */
    public synchronized void createFileSilently(String path, byte[] bytes) {
        String normalized = normalizePath(path);
        createDirectorySilently(parentOf(normalized));
        files.put(normalized, bytes.clone());
    }

    public synchronized void createDirectorySilently(String path) {
        String directory = normalizePath(path);
        while (directories.add(directory)) {
            directory = parentOf(directory);
        }
    }

    private void markOwnerDirty() {
        if (owner != null) {
            owner.markDirty();
        }
    }

    private static String parentOf(String normalized) {
        int slash = normalized.lastIndexOf('/');
        return slash <= 0 ? "/" : normalized.substring(0, slash);
    }
}
