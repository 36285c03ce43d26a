/*
 * Carries a server-to-client message that an entity has lost a limb. The codec writes the two ints
 * as VarInts. On receipt, the handler passes them to the client event handler on the game thread.
 */
package com.sybeza.mobamputation.common.packet;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketDetachLimb(int entityId, int limbId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketDetachLimb> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("mobamputation", "main"));

    public static final StreamCodec<ByteBuf, PacketDetachLimb> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            PacketDetachLimb::entityId,
            ByteBufCodecs.VAR_INT,
            PacketDetachLimb::limbId,
            PacketDetachLimb::new);

    /**
     * The mask runs on every construction, including decoding, so a limb id of 300 becomes 44 and
     * -1 becomes 255.
     */
    public PacketDetachLimb {
        // Limb ids are kept within a single byte
        limbId = limbId & 0xFF;
    }

    public static void handle(PacketDetachLimb packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the game thread, where touching
        // the world is allowed.
        context.enqueueWork(() -> EventHandlerClient.handleDetachPacket(packet.entityId(), packet.limbId()));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
