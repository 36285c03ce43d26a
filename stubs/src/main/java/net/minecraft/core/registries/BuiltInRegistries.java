// Stand-in for Minecraft's BuiltInRegistries (Minecraft is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>();
    public static final Registry<Item> ITEM = new MappedRegistry<>();
    public static final Registry<VillagerType> VILLAGER_TYPE = new MappedRegistry<>();
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new MappedRegistry<>();

    static {
        // The game's bootstrap: vanilla content registers itself before any mod does.
        for (String name : new String[] {"net.minecraft.world.entity.EntityTypes", "net.minecraft.world.item.Items",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.npc.villager.VillagerType",
                "net.minecraft.world.entity.npc.villager.VillagerProfession"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private BuiltInRegistries() {
    }
}
