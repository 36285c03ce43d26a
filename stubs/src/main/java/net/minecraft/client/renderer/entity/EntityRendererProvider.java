// Stand-in for Minecraft's EntityRendererProvider (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Makes its own new model set, resolver, resource manager and equipment renderer, whereas
     * Minecraft's Context is handed the game's shared instances.
     */
    class Context {
        private final EntityModelSet modelSet = new EntityModelSet();
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();
        private final ResourceManager resourceManager = new ResourceManager();
        private final EquipmentLayerRenderer equipmentRenderer = new EquipmentLayerRenderer();

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public ResourceManager getResourceManager() {
            return resourceManager;
        }

        public EquipmentLayerRenderer getEquipmentRenderer() {
            return equipmentRenderer;
        }
    }
}
