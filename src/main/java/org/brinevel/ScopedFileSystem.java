/*
 * A text-level file API for scripts: it encodes and decodes UTF-8 and passes each call to the
 * FileSystem of the computer that Shell has open. The computer is looked up on every call, so
 * opening another computer redirects all later calls. Every method throws IllegalStateException
 * while no computer is open.
 */
package org.brinevel;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Exposed to scripts as FS. Every call resolves the current computer again, and relative paths
 * are taken from its current directory.
 */
public class ScopedFileSystem {
    public String read(String path) {
        return new String(fileSystem().read(resolve(path)), StandardCharsets.UTF_8);
    }

    public void write(String path, String text) {
        fileSystem().write(resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    public List<String> list(String path) {
        return fileSystem().list(resolve(path));
    }

    public boolean exists(String path) {
        return fileSystem().exists(resolve(path));
    }

    public void mkdir(String path) {
        fileSystem().createDirectory(resolve(path));
    }

    public void delete(String path) {
        fileSystem().delete(resolve(path));
    }

    private static FileSystem fileSystem() {
        return Shell.requireComputerData().getFileSystem();
    }

    /**
     * Package-visible so Shell.cd can use it. With current directory "/d", "x.js" gives "/d/x.js"
     * and "/a/../b" gives "/b".
     */
    static String resolve(String path) {
        ComputerData data = Shell.requireComputerData();
        return data.getFileSystem().resolve(data.getCurrentDirectory(), path);
    }
}
