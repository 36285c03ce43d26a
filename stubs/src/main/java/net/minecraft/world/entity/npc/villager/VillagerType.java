// Stand-in for Minecraft's VillagerType (Minecraft is not available here).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class VillagerType {
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType DESERT = register("desert");

    private VillagerType() {
    }

    private static VillagerType register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_TYPE, Identifier.withDefaultNamespace(name), new VillagerType());
    }
}
