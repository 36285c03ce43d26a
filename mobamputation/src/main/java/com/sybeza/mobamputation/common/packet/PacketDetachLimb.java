/*
 * Carries an entity id and a limb id from server to client and turns them into a client-side
 * detach action. The stream codec writes and reads the two fields in the same order. handle passes
 * the decoded values to the client event handler on the client's main thread.
 */
package com.sybeza.mobamputation.common.packet;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class PacketDetachLimb implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("mobamputation", "main");
    public static final CustomPacketPayload.Type<PacketDetachLimb> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDetachLimb> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> PacketDetachLimb.encode(buf, packet),
            PacketDetachLimb::decode
    );

    private final int entityId;
    private final int limbId;

    public PacketDetachLimb(int entityId, int limbId) {
        this.entityId = entityId;
        this.limbId = limbId;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketDetachLimb msg) {
        buf.writeVarInt(msg.entityId);
        // Only the low 8 bits are written and decode reads them back unsigned, so limb ids 0 to
        // 255 round-trip. For example, 300 would arrive as 44.
        buf.writeByte(msg.limbId);
    }

    public static PacketDetachLimb decode(RegistryFriendlyByteBuf buf) {
        return new PacketDetachLimb(buf.readVarInt(), buf.readUnsignedByte());
    }

    public static void handle(PacketDetachLimb packet) {
        // Does nothing outside the client environment. On the client, execute defers the call to
        // the main game thread, where world and entity state can be changed.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            Minecraft.getInstance().execute(() -> EventHandlerClient.handleDetachPacket(packet.entityId, packet.limbId));
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
