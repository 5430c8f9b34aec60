// Stand-in for the game's Rhino fork: org.mozilla:rhino's class wrapper.
package dev.latvian.mods.rhino;

public class NativeJavaClass extends org.mozilla.javascript.NativeJavaClass {
    public NativeJavaClass(Context cx, Scriptable scope, Class<?> cls) {
        super(scope.raw, cls);
    }
}
