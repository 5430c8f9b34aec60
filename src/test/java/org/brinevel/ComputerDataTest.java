/*
 * Checks how ComputerData.getInstance builds a computer from serialized files in several layouts,
 * including when the data file is unreadable. It also checks the error messages that FileSystem
 * gives. All files are written relative to the working directory.
 */
package org.brinevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComputerDataTest {
    private static void writeObject(String path, Object value) throws IOException {
        // The absolute form matters: a bare name such as "file.fs" has no parent, so getParentFile
        // would return null.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(value);
        }
    }

    private static FileSystem fileSystemWith(String path, String text) {
        FileSystem fs = new FileSystem();
        fs.createFileSilently(path, text.getBytes(StandardCharsets.UTF_8));
        return fs;
    }

    private static String text(ComputerData data, String path) {
        return new String(data.getFileSystem().read(path), StandardCharsets.UTF_8);
    }

    @Test
    void migratesEachLegacyForm() throws IOException {
        // A FileSystem stored as "computer/file<id>.fs" loads for id "pc1", and loading also
        // writes "computer/computer_pc1.data".
        writeObject("computer/filepc1.fs", fileSystemWith("/own.txt", "own"));
        assertEquals("own", text(ComputerData.getInstance("pc1"), "/own.txt"));
        assertTrue(new File("computer/computer_pc1.data").exists());

        // In a shared "file.fs", the "lab" instance gets only its "/__computers/lab" subtree,
        // moved to the root: "/__computers/lab/a/x.js" becomes "/a/x.js" and the root lists just
        // "a". A history map keyed by id supplies its console lines.
        FileSystem shared = fileSystemWith("/__computers/lab/a/x.js", "lab");
        shared.createFileSilently("/__computers/other/y.js", "other".getBytes(StandardCharsets.UTF_8));
        writeObject("file.fs", shared);
        writeObject("console.history", Map.of("lab", List.of("lab line")));
        ComputerData lab = ComputerData.getInstance("lab");
        assertEquals("lab", text(lab, "/a/x.js"));
        assertEquals(List.of("a"), lab.getFileSystem().list("/"));
        assertEquals(List.of("lab line"), lab.getCommandHistorySnapshot());

        // With the history stored as a plain list, the "default" instance takes that list and
        // keeps the shared tree's paths unchanged.
        writeObject("console.history", List.of("default line"));
        ComputerData fallback = ComputerData.getInstance("default");
        assertEquals("other", text(fallback, "/__computers/other/y.js"));
        assertEquals(List.of("default line"), fallback.getCommandHistorySnapshot());
    }

    @Test
    void errorPaths() throws IOException {
        Files.createDirectories(Path.of("computer"));
        // A data file that cannot be deserialized gives an empty file system, and after a save its
        // original bytes are found in a ".bad" file.
        Files.writeString(Path.of("computer/computer_broken.data"), "not serialized");
        ComputerData broken = ComputerData.getInstance("broken");
        assertTrue(broken.getFileSystem().isEmpty());
        broken.markDirty();
        broken.save();
        assertEquals("not serialized", Files.readString(Path.of("computer/computer_broken.data.bad")));

        // An unreadable data file does not block the older ".fs" file from loading.
        Files.writeString(Path.of("computer/computer_broken2.data"), "not serialized");
        writeObject("computer/filebroken2.fs", fileSystemWith("/kept.txt", "kept"));
        assertEquals("kept", text(ComputerData.getInstance("broken2"), "/kept.txt"));

        // Messages carry normalized paths: "missing" is reported as "/missing" and "/d/" as "/d".
        FileSystem fs = fileSystemWith("/d/f.txt", "x");
        assertEquals("No such file: /missing", assertThrows(RuntimeException.class, () -> fs.read("missing")).getMessage());
        assertEquals("No such directory: /nope",
            assertThrows(RuntimeException.class, () -> fs.write("/nope/f.txt", new byte[0])).getMessage());
        assertEquals("Directory not empty: /d", assertThrows(RuntimeException.class, () -> fs.delete("/d/")).getMessage());
    }
}
