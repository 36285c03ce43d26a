// Stand-in for Minecraft's SheepFurModel (Minecraft is not available here).
package net.minecraft.client.model.animal.sheep;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SheepFurModel extends QuadrupedModel<LivingEntityRenderState> {
    public SheepFurModel(ModelPart root) {
        super(root);
    }
}
