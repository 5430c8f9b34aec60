// Stand-in for the game's Rhino fork: the members this mod calls, handed on to org.mozilla:rhino.
package dev.latvian.mods.rhino;

import java.util.function.Supplier;

public class Context {
    final org.mozilla.javascript.Context raw;

    public Context(ContextFactory factory) {
        raw = new org.mozilla.javascript.Context(org.mozilla.javascript.ContextFactory.getGlobal()) {
            @Override
            protected void observeInstructionCount(int instructionCount) {
                Context.this.observeInstructionCount(instructionCount);
            }
        };
    }

    protected void observeInstructionCount(int instructionCount) {
    }

    public void setInstructionObserverThreshold(int threshold) {
        raw.setInstructionObserverThreshold(threshold);
    }

    public void setGenerateObserverCount(boolean generate) {
        raw.setGenerateObserverCount(generate);
    }

    public Scriptable initSafeStandardObjects(ScriptableObject scope, boolean sealed) {
        // The scope argument is ignored and a fresh scope is returned, unlike Rhino, where a given
        // scope is filled in and returned.
        return new Scriptable(entered(() -> raw.initSafeStandardObjects(null, sealed)));
    }

    public Scriptable newObject(Scriptable scope) {
        return new Scriptable(entered(() -> raw.newObject(scope.raw)));
    }

    public Object javaToJS(Object value, Scriptable scope) {
        return entered(() -> org.mozilla.javascript.Context.javaToJS(value, scope.raw));
    }

    public Object evaluateString(Scriptable scope, String source, String sourceName, int lineno, Object securityDomain) {
        return entered(() -> raw.evaluateString(scope.raw, source, sourceName, lineno, securityDomain));
    }

    public static String toString(Object value) {
        return org.mozilla.javascript.ContextFactory.getGlobal()
            .call(cx -> org.mozilla.javascript.Context.toString(value));
    }

    /** Mozilla's runtime reads the context of the current thread, so each call enters it. */
    private <T> T entered(Supplier<T> work) {
        org.mozilla.javascript.ContextFactory.getGlobal().enterContext(raw);
        try {
            return work.get();
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }
}
