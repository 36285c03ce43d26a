// Stand-in for Minecraft's EntityModelSet: bakes the vanilla layers the stand-in game draws (Minecraft is not available here).
package net.minecraft.client.model.geom;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.animal.chicken.ChickenModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        String name = layer.model().getPath();
        LayerDefinition definition;
        if (name.equals("chicken")) {
            definition = ChickenModel.createBodyLayer();
        } else if (name.equals("cow") || name.equals("pig") || name.startsWith("sheep")) {
            definition = LayerDefinition.create(QuadrupedModel.createBodyMesh(), 64, 64);
        } else {
            // Unknown layers fall back to a humanoid mesh; Minecraft throws for a layer it has no
            // model for.
            definition = LayerDefinition.create(HumanoidModel.createMesh(name.startsWith("player_armor") ? new CubeDeformation(1.0F) : CubeDeformation.NONE), 64, 64);
        }
        return definition.bakeRoot();
    }
}
