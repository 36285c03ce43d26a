/*
 * Holds what drawing one detached limb needs for a frame. ModelGib reads limb and appearance to
 * pick its model part, and the other fields carry rotation, fade alpha, texture, villager details,
 * the head item and render states for items.
 */
package com.sybeza.mobamputation.client.render;

import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GibRenderState extends EntityRenderState {
	/**
	 * With these defaults ModelGib picks its humanoid head, since ZOMBIE falls to the default case
	 * of headPart.
	 */
	public Limb limb = Limb.HEAD;
	public GibEntity.Appearance appearance = GibEntity.Appearance.ZOMBIE;
	public float yRot;
	public float xRot;
	public float alpha = 1.0F;
	public Identifier texture;
	public int villagerTypeId = -1;
	public int villagerProfessionId = -1;
	public int villagerLevel = 1;
	public ItemStack headItem = ItemStack.EMPTY;
	public final ItemStackRenderState headItemState = new ItemStackRenderState();
	public final ItemStackRenderState armItemState = new ItemStackRenderState();
}
