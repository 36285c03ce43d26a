// Stand-in for Minecraft's VillagerDataHolderRenderState (Minecraft is not available here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.npc.villager.VillagerData;

import org.jetbrains.annotations.Nullable;

public interface VillagerDataHolderRenderState {
    @Nullable VillagerData getVillagerData();
}
