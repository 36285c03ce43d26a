// Stand-in for Minecraft's MobRenderer: one texture, one model (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Minecraft's MobRenderer is abstract, and each subclass supplies its own state and texture; this
 * stub takes both as constructor arguments.
 */
public class MobRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends LivingEntityRenderer<T, S, M> {
    private final Supplier<S> stateFactory;
    private final Identifier texture;

    public MobRenderer(EntityRendererProvider.Context context, M model, Supplier<S> stateFactory, String texture) {
        super(context, model, 0.5F);
        this.stateFactory = stateFactory;
        this.texture = Identifier.withDefaultNamespace("textures/entity/" + texture + ".png");
    }

    @Override
    public S createRenderState() {
        return stateFactory.get();
    }

    @Override
    public Identifier getTextureLocation(S state) {
        return texture;
    }
}
