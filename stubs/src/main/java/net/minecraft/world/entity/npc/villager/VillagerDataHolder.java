// Stand-in for Minecraft's VillagerDataHolder (Minecraft is not available here).
package net.minecraft.world.entity.npc.villager;

public interface VillagerDataHolder {
    VillagerData getVillagerData();

    void setVillagerData(VillagerData data);
}
