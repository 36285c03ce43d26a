// Stand-in for Minecraft's HumanoidMobRenderer: armour, held items and head items (Minecraft is not available here).
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.VillagerDataHolder;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HumanoidMobRenderer<T extends LivingEntity, S extends HumanoidRenderState, M extends HumanoidModel<S>> extends MobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, Supplier<S> stateFactory, String texture) {
        super(context, model, stateFactory, texture);
        // Armour is added for every humanoid here; in Minecraft, subclasses such as the zombie and
        // skeleton renderers add it, and this class adds an elytra layer instead.
        addLayer(new HumanoidArmorLayer<>(this, armorModels(context), armorModels(context), context.getEquipmentRenderer()));
        addLayer(new ItemInHandLayer<>(this));
        addLayer(new CustomHeadLayer<>(this));
    }

    private static <S extends HumanoidRenderState> ArmorModelSet<HumanoidModel<S>> armorModels(EntityRendererProvider.Context context) {
        // Adult and baby armour share the player armour layers here, whereas Minecraft bakes each
        // mob's own armour layers.
        return new ArmorModelSet<>(new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_ARMOR.head())),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_ARMOR.chest())),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_ARMOR.legs())),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_ARMOR.feet())));
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.headEquipment = entity.getItemBySlot(EquipmentSlot.HEAD).copy();
        state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST).copy();
        state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS).copy();
        state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET).copy();
        boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
        ItemStack main = entity.getItemBySlot(EquipmentSlot.MAINHAND);
        ItemStack off = entity.getItemBySlot(EquipmentSlot.OFFHAND);
        state.rightHandItemStack = (rightHanded ? main : off).copy();
        state.leftHandItemStack = (rightHanded ? off : main).copy();
        itemModelResolver.updateForLiving(state.rightHandItemState, state.rightHandItemStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        itemModelResolver.updateForLiving(state.leftHandItemState, state.leftHandItemStack, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
        if (state instanceof ZombieVillagerRenderState villagerState && entity instanceof VillagerDataHolder villager) {
            villagerState.villagerData = villager.getVillagerData();
        }
    }
}
