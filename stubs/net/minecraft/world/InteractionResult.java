// Minecraft stand-in: only the members called here.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
