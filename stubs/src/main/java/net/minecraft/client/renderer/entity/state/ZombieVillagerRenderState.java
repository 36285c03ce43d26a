// Stand-in for Minecraft's ZombieVillagerRenderState (Minecraft is not available here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.npc.villager.VillagerData;

import org.jetbrains.annotations.Nullable;

public class ZombieVillagerRenderState extends HumanoidRenderState implements VillagerDataHolderRenderState {
    public @Nullable VillagerData villagerData;

    @Override
    public @Nullable VillagerData getVillagerData() {
        return villagerData;
    }
}
