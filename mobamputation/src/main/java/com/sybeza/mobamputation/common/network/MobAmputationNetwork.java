/*
 * Registers the detach-limb payload for server-to-client play traffic and sends it to chosen
 * players. init must run before any send, because the payload type has to be registered before it
 * can be encoded.
 */
package com.sybeza.mobamputation.common.network;

import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class MobAmputationNetwork {
    private static final String PROTOCOL_VERSION = "1";

    public static final Identifier CHANNEL = PacketDetachLimb.ID;

    private MobAmputationNetwork() {
    }

    public static void init() {
        PayloadTypeRegistry.clientboundPlay().register(PacketDetachLimb.TYPE, PacketDetachLimb.STREAM_CODEC);
    }

    public static void sendToPlayer(ServerPlayer player, PacketDetachLimb packet) {
        ServerPlayNetworking.send(player, packet);
    }

    /**
     * Sends to every player tracking the entity, then to the entity itself if it is a player. A
     * player is not in its own tracking set, so without the second step it would not get the
     * packet.
     */
    public static void sendToTrackingAndSelf(LivingEntity livingEntity, PacketDetachLimb packet) {
        for (ServerPlayer player : PlayerLookup.tracking(livingEntity)) {
            sendToPlayer(player, packet);
        }
        if (livingEntity instanceof ServerPlayer player) {
            sendToPlayer(player, packet);
        }
    }
}
