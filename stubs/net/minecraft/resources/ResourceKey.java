// Minecraft stand-in: only the members called here.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
