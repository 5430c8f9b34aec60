// NeoForge stand-in: only the members called here.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
