// Stand-in for the game's Rhino fork: hands on to org.mozilla:rhino.
package dev.latvian.mods.rhino;

public class Undefined {
    public static boolean isUndefined(Object value) {
        return org.mozilla.javascript.Undefined.isUndefined(value);
    }
}
