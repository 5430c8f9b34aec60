// Stand-in for the game's Rhino fork: wraps an org.mozilla:rhino scope.
package dev.latvian.mods.rhino;

public class Scriptable {
    final org.mozilla.javascript.Scriptable raw;

    Scriptable(org.mozilla.javascript.Scriptable raw) {
        this.raw = raw;
    }

    public void setPrototype(Scriptable prototype) {
        raw.setPrototype(prototype == null ? null : prototype.raw);
    }

    public void setParentScope(Scriptable parent) {
        raw.setParentScope(parent == null ? null : parent.raw);
    }
}
