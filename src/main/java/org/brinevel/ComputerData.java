/*
 * Keeps one persistent state object per computer id (a FileSystem, two string histories, a current
 * directory and a line flag) and stores it with Java serialization under
 * computer/computer_<id>.data. getInstance normalizes the id, then loads or creates the object
 * once and caches it in a static map. Loading tries the data file, then legacy files, then a fresh
 * object. Setters change state only when the value differs, and then set a transient dirty flag
 * that save checks before writing. Transient fields are not stored, so afterLoad must run on every
 * loaded or created object before use.
 */
package org.brinevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputerData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null or blank ids map to this id, and a sanitized id that comes out empty falls back to it.
     * Legacy migration also treats this id specially.
     */
    private static final String DEFAULT_INSTANCE_ID = "default";
    /**
     * The data path is STORAGE_DIR/STORAGE_PREFIX + sanitized id + STORAGE_SUFFIX, relative to the
     * working directory: id "lab" gives computer/computer_lab.data.
     */
    private static final String STORAGE_DIR = "computer";
    private static final String STORAGE_PREFIX = "computer_";
    private static final String STORAGE_SUFFIX = ".data";

    /**
     * Legacy layouts are read only during migration: a shared top-level file.fs, a per-id
     * computer/file<id>.fs, and console.history, which holds either a map from id to list or a
     * single list for the default id.
     */
    private static final String LEGACY_SHARED_FS = "file.fs";
    private static final String LEGACY_INSTANCE_FS_PREFIX = "file";
    private static final String LEGACY_INSTANCE_FS_SUFFIX = ".fs";
    private static final String LEGACY_HISTORY_FILE = "console.history";

    /**
     * One cached object per normalized id, guarded by the static synchronized methods. Entries are
     * never removed.
     */
    private static final Map<String, ComputerData> INSTANCES = new HashMap<>();

    private FileSystem fileSystem;
    private List<String> commandHistory;
    private List<String> inputHistory;
    private String currentDirectory;
    private boolean lastLineComplete;

    /**
     * These are transient, so deserialization leaves them null or false. afterLoad sets them from
     * the id and path the object was loaded for.
     */
    private transient String instanceId;
    private transient String storagePath;
    private transient boolean dirty;

    private ComputerData() {
        this.fileSystem = new FileSystem();
        this.commandHistory = new ArrayList<>();
        this.inputHistory = new ArrayList<>();
        this.currentDirectory = "/";
        this.lastLineComplete = true;
        this.instanceId = DEFAULT_INSTANCE_ID;
        this.storagePath = buildStoragePath(DEFAULT_INSTANCE_ID);
        this.dirty = false;
    }

    /**
     * Blank ids and surrounding spaces are folded first, so null, "" and " default " all return
     * the same cached object.
     */
    public static synchronized ComputerData getInstance(String instanceId) {
        String normalized = normalizeInstanceId(instanceId);
        // computeIfAbsent runs loadInstance while the class lock is held, so disk reads and
        // migration block other getInstance and saveAll calls. A successful load is cached and
        // later calls skip the disk. Different ids can share one file: "a b" and "a_b" are
        // separate cache entries, but both sanitize to computer_a_b.data.
        return INSTANCES.computeIfAbsent(normalized, ComputerData::loadInstance);
    }

    /**
     * Saves every cached instance while holding the class lock. A RuntimeException from one write
     * leaves the loop, so instances after it are not saved in that call.
     */
    public static synchronized void saveAll() {
        for (ComputerData data : INSTANCES.values()) {
            data.save();
        }
    }

    /**
     * Load order is the current data file, then legacy migration, then a fresh object. A file that
     * fails to deserialize or holds another type is kept as <path>.bad, so no later save overwrites
     * it, and loading falls through to migration instead of failing.
     */
    private static ComputerData loadInstance(String instanceId) {
        String path = buildStoragePath(instanceId);
        File target = new File(path);

        if (target.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(target))) {
                Object loaded = ois.readObject();
                if (loaded instanceof ComputerData data) {
                    // afterLoad restores the transient id and path and fills any field that
                    // deserialized as null.
                    data.afterLoad(instanceId, path);
                    return data;
                }
            } catch (Exception ignored) {
                // Fallback to migration/new data if file is corrupted
            }
            target.renameTo(new File(path + ".bad"));
        }

        ComputerData migrated = tryMigrateLegacy(instanceId, path);
        if (migrated != null) {
            return migrated;
        }

        // A fresh object starts clean, so save does nothing for it until a setter or markDirty
        // runs or ensureStorageExists writes the file.
        ComputerData fresh = new ComputerData();
        fresh.afterLoad(instanceId, path);
        return fresh;
    }

    /**
     * The filesystem comes from the per-id legacy file, or else from this id's slice of the shared
     * file, and the command history comes from console.history. Returns null when neither source
     * yields anything, so loadInstance creates a fresh object. The result is marked dirty and
     * saved at once, so the next load finds the new data file. Legacy files are left in place.
     */
    private static ComputerData tryMigrateLegacy(String instanceId, String targetPath) {
        FileSystem migratedFs = tryLoadLegacyInstanceFs(instanceId);
        if (migratedFs == null) {
            migratedFs = tryLoadLegacySharedFsSlice(instanceId);
        }

        List<String> migratedHistory = loadLegacyHistory(instanceId);
        if (migratedFs == null && migratedHistory.isEmpty()) {
            return null;
        }

        ComputerData data = new ComputerData();
        data.afterLoad(instanceId, targetPath);
        if (migratedFs != null) {
            data.fileSystem = migratedFs;
            // The replacement filesystem must be bound to this object, because afterLoad bound
            // only the default one created by the constructor.
            data.fileSystem.bindOwner(data);
        }
        if (!migratedHistory.isEmpty()) {
            data.commandHistory = new ArrayList<>(migratedHistory);
        }
        data.markDirty();
        data.save();
        return data;
    }

    /**
     * Looks for computer/file<sanitized id>.fs. Only the default id falls back to the top-level
     * file.fs, read whole. A missing file, a read error or a non-FileSystem object gives null.
     */
    private static FileSystem tryLoadLegacyInstanceFs(String instanceId) {
        File legacy = new File(STORAGE_DIR + "/" + LEGACY_INSTANCE_FS_PREFIX
                + sanitizeForFileName(instanceId) + LEGACY_INSTANCE_FS_SUFFIX);
        if (!legacy.exists() && DEFAULT_INSTANCE_ID.equals(instanceId)) {
            legacy = new File(LEGACY_SHARED_FS);
        }
        if (!legacy.exists()) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(legacy))) {
            Object loaded = ois.readObject();
            if (loaded instanceof FileSystem fileSystem) {
                return fileSystem;
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * For non-default ids, copies the entries stored under /__computers/<id>/ in the shared
     * file.fs into a new FileSystem rooted at "/". The id is used here unsanitized. For id lab,
     * /__computers/lab/bin/a.js becomes /bin/a.js, while /__computers/labx/b is skipped thanks to
     * the trailing slash in the prefix.
     */
    private static FileSystem tryLoadLegacySharedFsSlice(String instanceId) {
        File sharedLegacy = new File(LEGACY_SHARED_FS);
        if (!sharedLegacy.exists() || DEFAULT_INSTANCE_ID.equals(instanceId)) {
            return null;
        }

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(sharedLegacy))) {
            Object loaded = ois.readObject();
            if (!(loaded instanceof FileSystem sharedFs)) {
                return null;
            }

            FileSystem extracted = new FileSystem();
            String base = "/__computers/" + instanceId;
            String prefix = base + "/";

            for (Map.Entry<String, byte[]> entry : sharedFs.copyFiles().entrySet()) {
                String legacyPath = sharedFs.normalizePath(entry.getKey());
                if (!legacyPath.startsWith(prefix)) {
                    continue;
                }
                String relative = legacyPath.substring(prefix.length());
                extracted.createFileSilently("/" + relative, entry.getValue());
            }

            for (String directory : sharedFs.copyDirectories()) {
                String legacyPath = sharedFs.normalizePath(directory);
                // The base directory itself is skipped, since it would map to an empty relative
                // path, that is, the root.
                if (!legacyPath.startsWith(prefix) || legacyPath.equals(base)) {
                    continue;
                }
                String relative = legacyPath.substring(prefix.length());
                extracted.createDirectorySilently("/" + relative);
            }

            // An empty slice counts as no legacy data, leaving the history alone to decide whether
            // migration happens.
            return extracted.isEmpty() ? null : extracted;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A map yields the list stored under this id, and a bare list is taken only for the default
     * id. Anything else, a missing file or a read error yields an empty list.
     */
    private static List<String> loadLegacyHistory(String instanceId) {
        File file = new File(LEGACY_HISTORY_FILE);
        if (!file.exists()) {
            return new ArrayList<>();
        }

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
            Object obj = ois.readObject();
            if (obj instanceof Map<?, ?> rawMap) {
                Object raw = rawMap.get(instanceId);
                if (raw instanceof List<?> rawList) {
                    return toStringList(rawList);
                }
                return new ArrayList<>();
            }
            if (obj instanceof List<?> rawList && DEFAULT_INSTANCE_ID.equals(instanceId)) {
                return toStringList(rawList);
            }
        } catch (Exception ignored) {
            // Migration should be best-effort and non-fatal
        }

        return new ArrayList<>();
    }

    /**
     * Drops null items and turns the others into text with String.valueOf, so ["ls", null, 3]
     * becomes ["ls", "3"].
     */
    private static List<String> toStringList(List<?> rawList) {
        List<String> out = new ArrayList<>();
        for (Object value : rawList) {
            if (value != null) {
                out.add(String.valueOf(value));
            }
        }
        return out;
    }

    /**
     * Fields missing from the stored stream come back null and are reset to defaults, a blank
     * directory becomes "/", and the filesystem is bound to this owner. dirty is cleared because
     * nothing has changed since the load.
     */
    private void afterLoad(String instanceId, String storagePath) {
        this.instanceId = instanceId;
        this.storagePath = storagePath;
        if (this.fileSystem == null) {
            this.fileSystem = new FileSystem();
        }
        this.fileSystem.bindOwner(this);
        if (this.commandHistory == null) {
            this.commandHistory = new ArrayList<>();
        }
        if (this.inputHistory == null) {
            this.inputHistory = new ArrayList<>();
        }
        if (this.currentDirectory == null || this.currentDirectory.isBlank()) {
            this.currentDirectory = "/";
        }
        this.dirty = false;
    }

    /**
     * Rebinds the owner on every call, then hands out the live filesystem itself, not a copy.
     */
    public synchronized FileSystem getFileSystem() {
        this.fileSystem.bindOwner(this);
        return fileSystem;
    }

    /**
     * Returns a copy, so callers can change it without touching stored state or the dirty flag.
     */
    public synchronized List<String> getCommandHistorySnapshot() {
        return new ArrayList<>(commandHistory);
    }

    /**
     * The input is copied and compared by content, so an equal list leaves dirty untouched. Null
     * stands for an empty history.
     */
    public synchronized void setCommandHistory(List<String> history) {
        List<String> next = history == null ? new ArrayList<>() : new ArrayList<>(history);
        if (commandHistory.equals(next)) {
            return;
        }
        this.commandHistory = next;
        markDirty();
    }

    public synchronized List<String> getInputHistorySnapshot() {
        return new ArrayList<>(inputHistory);
    }

    public synchronized void setInputHistory(List<String> history) {
        List<String> next = history == null ? new ArrayList<>() : new ArrayList<>(history);
        if (inputHistory.equals(next)) {
            return;
        }
        this.inputHistory = next;
        markDirty();
    }

    public synchronized String getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Only null or blank input is rewritten, to "/". Other paths are stored as given, with no
     * check that they exist.
     */
    public synchronized void setCurrentDirectory(String currentDirectory) {
        String normalized = (currentDirectory == null || currentDirectory.isBlank()) ? "/" : currentDirectory;
        if (this.currentDirectory.equals(normalized)) {
            return;
        }
        this.currentDirectory = normalized;
        markDirty();
    }

    public synchronized boolean isLastLineComplete() {
        return lastLineComplete;
    }

    public synchronized void setLastLineComplete(boolean lastLineComplete) {
        if (this.lastLineComplete == lastLineComplete) {
            return;
        }
        this.lastLineComplete = lastLineComplete;
        markDirty();
    }

    /**
     * Package-private, so code in this package can request a write on the next save without going
     * through a setter.
     */
    synchronized void markDirty() {
        this.dirty = true;
    }

    /**
     * Skips the write only when the object is clean and no file exists yet. Once the file exists,
     * every call rewrites it even if nothing changed.
     */
    public synchronized void save() {
        File target = new File(storagePath);
        if (!dirty && !target.exists()) {
            return;
        }
        writeToDisk(target);
    }

    /**
     * Writes only when the file is missing, whether or not the object is dirty, so an unchanged
     * fresh object still gets a file.
     */
    public synchronized void ensureStorageExists() {
        File target = new File(storagePath);
        if (target.exists()) {
            return;
        }
        writeToDisk(target);
    }

    /**
     * Creates missing parent directories, then serializes this whole object, filesystem included,
     * over the target file. dirty is cleared only after writeObject returns. An IOException is
     * rethrown unchecked and leaves dirty set.
     */
    private void writeToDisk(File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(target))) {
            oos.writeObject(this);
            dirty = false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String normalizeInstanceId(String instanceId) {
        if (instanceId == null || instanceId.isBlank()) {
            return DEFAULT_INSTANCE_ID;
        }
        return instanceId.trim();
    }

    private static String buildStoragePath(String instanceId) {
        return STORAGE_DIR + "/" + STORAGE_PREFIX + sanitizeForFileName(instanceId) + STORAGE_SUFFIX;
    }

    /**
     * Keeps letters, digits, '-', '_' and '.' and replaces every other char with '_', so "my pc/1"
     * becomes "my_pc_1". An empty id yields the default id.
     */
    private static String sanitizeForFileName(String id) {
        StringBuilder safe = new StringBuilder();
        for (char c : id.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') {
                safe.append(c);
            } else {
                safe.append('_');
            }
        }
        return safe.isEmpty() ? DEFAULT_INSTANCE_ID : safe.toString();
    }
}
