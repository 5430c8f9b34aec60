// Minecraft stand-in: only the members called here.
package net.minecraft.world.phys;

public class BlockHitResult {
}
