// Stand-in for Minecraft's EntityRenderDispatcher: creates the renderers on first use and runs extract and submit (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        if (renderers == null) {
            // Built lazily on first lookup, whereas Minecraft builds the renderers when resources
            // reload.
            renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        }
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Players get the single PLAYER renderer, whereas Minecraft picks a wide or slim player
        // renderer by skin model.
        return (EntityRenderer<? super T, ?>) renderers().get(entity.getType());
    }

    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        return getRenderer(entity).createRenderState(entity, partialTick);
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer<?, S> renderer = (EntityRenderer<?, S>) renderers().get(state.entityType);
        poseStack.pushPose();
        poseStack.translate(state.x, state.y, state.z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
