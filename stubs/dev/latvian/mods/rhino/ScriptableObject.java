// Stand-in for the game's Rhino fork: hands on to org.mozilla:rhino.
package dev.latvian.mods.rhino;

public class ScriptableObject {
    public static void putProperty(Scriptable obj, String name, Object value, Context cx) {
        org.mozilla.javascript.ScriptableObject.putProperty(obj.raw, name, value);
    }
}
