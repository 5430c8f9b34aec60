// Minecraft stand-in: only the members called here.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new ConcurrentHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        // Duplicate ids and frozen registries pass here, while Minecraft's registry throws on
        // both.
        registry.keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
