// Stand-in for Minecraft's VillagerProfessionLayer: the type, profession and level overlays of a villager (Minecraft is not available here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerDataHolderRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public class VillagerProfessionLayer<S extends LivingEntityRenderState & VillagerDataHolderRenderState, M extends EntityModel<S>>
        extends RenderLayer<S, M> {
    private final ResourceManager resourceManager;
    private final String path;
    private final M noHatModel;
    private final M noHatBabyModel;

    public VillagerProfessionLayer(RenderLayerParent<S, M> renderer, ResourceManager resourceManager, String path, M noHatModel, M noHatBabyModel) {
        super(renderer);
        this.resourceManager = resourceManager;
        this.path = path;
        this.noHatModel = noHatModel;
        this.noHatBabyModel = noHatBabyModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, S state, float yRot, float xRot) {
        VillagerData data = state.getVillagerData();
        if (data == null) {
            return;
        }
        // Minecraft also draws a profession level badge, skips the profession overlay on babies
        // and can switch to a no-hat model based on texture metadata; this stub does none of
        // these.
        overlay(poseStack, submitNodeCollector, packedLight, state, "type", BuiltInRegistries.VILLAGER_TYPE.getKey(data.type().value()));
        if (data.profession().value() != VillagerProfession.NONE) {
            overlay(poseStack, submitNodeCollector, packedLight, state, "profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.profession().value()));
        }
    }

    private void overlay(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, String folder, Identifier id) {
        Identifier texture = id.withPath(name -> "textures/entity/" + path + "/" + folder + "/" + name + ".png");
        collector.submitModel(getParentModel(), state, poseStack, RenderType.entityCutoutNoCull(texture), light, OverlayTexture.NO_OVERLAY, -1, null,
                state.outlineColor, null);
    }
}
