// Stand-in for Minecraft's ModelLayers (Minecraft is not available here).
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = register("zombie");
    public static final ModelLayerLocation ZOMBIE_VILLAGER = register("zombie_villager");
    public static final ModelLayerLocation SKELETON = register("skeleton");
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation COW = register("cow");
    public static final ModelLayerLocation PIG = register("pig");
    public static final ModelLayerLocation SHEEP = register("sheep");
    public static final ModelLayerLocation SHEEP_WOOL = register("sheep_wool");
    public static final ModelLayerLocation CHICKEN = register("chicken");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = new ArmorModelSet<>(register("player_armor_head"),
            register("player_armor_chest"), register("player_armor_legs"), register("player_armor_feet"));

    private ModelLayers() {
    }

    private static ModelLayerLocation register(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }
}
