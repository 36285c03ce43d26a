/*
 * Sets up the mod's networking: init adds a listener to the mod event bus, and when payload
 * registration fires, the detach-limb packet is registered as server-to-client with its codec and
 * handler.
 */
package com.sybeza.mobamputation.common.network;

import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MobAmputationNetwork {
    private static final String PROTOCOL_VERSION = "1";

    private MobAmputationNetwork() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(MobAmputationNetwork::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must report the same version string for this channel to be treated as
        // compatible.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(PacketDetachLimb.TYPE, PacketDetachLimb.STREAM_CODEC, (payload, context) -> PacketDetachLimb.handle(payload, context));
    }
}
