/*
 * Wraps a Rhino script runtime with one shared top-level scope, places Java classes and helper
 * objects in it as named globals, and runs command text or file contents against it. Every context
 * comes from a factory that holds one interrupt flag. Each exec clears the flag first, and the
 * instruction observer throws UserInterruptException once the flag or the thread's interrupt
 * status is set. Globals and script-defined variables stay in the scope between exec calls.
 */
package org.brinevel;

import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.ContextFactory;
import dev.latvian.mods.rhino.NativeJavaClass;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.ScriptableObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class JsEngine {
    public static class UserInterruptException extends RuntimeException {
    }

    /**
     * With observer counting on, Rhino calls observeInstructionCount roughly every threshold of
     * executed instructions, so a script stops within about 10,000 instructions of a request.
     */
    private static final class InterruptibleContext extends Context {
        private final AtomicBoolean interrupted;

        InterruptibleContext(ContextFactory factory, AtomicBoolean interrupted) {
            super(factory);
            this.interrupted = interrupted;
            // Trigger interrupt checks frequently in long running scripts.
            setInstructionObserverThreshold(10_000);
            setGenerateObserverCount(true);
        }

        @Override
        protected void observeInstructionCount(int instructionCount) {
            if (interrupted.get() || Thread.currentThread().isInterrupted()) {
                throw new UserInterruptException();
            }
        }
    }

    private static final class InterruptibleContextFactory extends ContextFactory {
        /**
         * One flag is shared by every context this factory creates, so requestInterrupt reaches a
         * script running on another thread.
         */
        private final AtomicBoolean interrupted = new AtomicBoolean(false);

        @Override
        protected Context createContext() {
            return new InterruptibleContext(this, interrupted);
        }

        void requestInterrupt() {
            interrupted.set(true);
        }

        void clearInterrupt() {
            interrupted.set(false);
        }
    }

    private final InterruptibleContextFactory contextFactory;
    private final Scriptable scope;

    public JsEngine() {
        this.contextFactory = new InterruptibleContextFactory();

        Context cx = contextFactory.enter();

        Scriptable standardObjects = cx.initSafeStandardObjects(null, true);
        // Globals live on an own object whose prototype holds the standard objects. A name missing
        // from the scope falls through to them, and a global put under a built-in's name hides
        // that built-in.
        this.scope = cx.newObject(standardObjects);
        this.scope.setPrototype(standardObjects);

        this.scope.setParentScope(null);
    }

    /**
     * In scripts, Math, String, Number, Date and Array then name java.lang.Math, java.lang.String,
     * java.lang.Number, java.util.Date and java.lang.reflect.Array, not the JavaScript built-ins.
     * FS, Utils and Redstone are single instances shared by every script run in this engine.
     */
    public void initStandard() {
        put("Integer", Integer.class);
        put("Long", Long.class);
        put("Double", Double.class);
        put("Float", Float.class);
        put("Boolean", Boolean.class);
        put("String", String.class);
        put("Character", Character.class);

        put("Math", Math.class);
        put("Random", Random.class);
        put("Number", Number.class);
        put("Objects", Objects.class);
        put("Array", Array.class);

        put("Date", Date.class);
        put("Calendar", Calendar.class);
        put("TimeZone", TimeZone.class);
        put("Locale", Locale.class);
        put("LocalDate", LocalDate.class);
        put("LocalDateTime", LocalDateTime.class);

        put("IO", IO.class);
        put("FS", new ScopedFileSystem());
        put("Shell", Shell.class);
        put("Utils", new Utils());
        put("Redstone", new RedstoneApi());
    }

    public void put(String name, Object javaObject) {
        Context cx = contextFactory.enter();

        Object wrappedObject;

        // Classes become NativeJavaClass so scripts can reach static members and constructors.
        // Other objects go through javaToJS.
        if (javaObject instanceof Class<?> javaClass) {
            wrappedObject = new NativeJavaClass(cx, this.scope, javaClass);
        } else {
            wrappedObject = cx.javaToJS(javaObject, this.scope);
        }

        ScriptableObject.putProperty(this.scope, name, wrappedObject, cx);
    }

    public Object exec(String code) {
        Context cx = contextFactory.enter();
        // Clearing before the run means a request made after the last script ended does not abort
        // this one.
        contextFactory.clearInterrupt();
        // args is reset on every run, so a value from an earlier call never leaks in.
        put("args", new String[0]);
        return cx.evaluateString(this.scope, code, "<cmd>", 1, null);
    }

    public Object exec(String code, String[] args) {
        Context cx = contextFactory.enter();
        contextFactory.clearInterrupt();
        // A String[] is also an Object[]. A null array becomes empty.
        Object[] jsArgs = (args == null) ? new Object[0] : args;
        put("args", jsArgs);
        return cx.evaluateString(this.scope, code, "<cmd>", 1, null);
    }

    public Object exec(File file) throws IOException {
        // The bytes are decoded with the platform default charset, and args is empty.
        return exec(new String(Files.readAllBytes(file.toPath())));
    }

    /**
     * The running script, if any, stops at its next instruction check. The next exec clears the
     * flag again.
     */
    public void requestInterrupt() {
        contextFactory.requestInterrupt();
    }

    public void clearInterrupt() {
        contextFactory.clearInterrupt();
    }
}
