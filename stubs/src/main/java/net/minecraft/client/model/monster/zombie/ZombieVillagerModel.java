// Stand-in for Minecraft's ZombieVillagerModel (Minecraft is not available here).
package net.minecraft.client.model.monster.zombie;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;

public class ZombieVillagerModel<S extends ZombieVillagerRenderState> extends HumanoidModel<S> {
    public ZombieVillagerModel(ModelPart root) {
        super(root);
    }
}
