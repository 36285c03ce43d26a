/*
 * Registers PacketDetachLimb as a server-to-client payload when NeoForge fires
 * RegisterPayloadHandlersEvent. It also wraps PacketDistributor so the packet can be sent to one
 * player or to everyone watching an entity.
 */
package com.sybeza.mobamputation.common.network;

import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "mobamputation")
public final class MobAmputationNetwork {
	private MobAmputationNetwork() {
	}

	@SubscribeEvent
	public static void register(final RegisterPayloadHandlersEvent event) {
		// This is the protocol version string, and client and server must register the same value
		// or the connection is rejected.
		final PayloadRegistrar registrar = event.registrar("1");
		registrar.playToClient(PacketDetachLimb.TYPE, PacketDetachLimb.STREAM_CODEC, PacketDetachLimb::handle);
	}

	public static void sendToPlayer(final ServerPlayer player, final PacketDetachLimb packet) {
		PacketDistributor.sendToPlayer(player, packet);
	}

	/**
	 * Reaches every player tracking the entity, and also the entity itself when it is a player.
	 */
	public static void sendToTrackingAndSelf(final Entity entity, final PacketDetachLimb packet) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet);
	}
}
