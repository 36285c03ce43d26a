/*
 * Carries an entity network id and a limb index from server to client, where the handler passes
 * them to EventHandlerClient on the main thread. STREAM_CODEC routes through encode and decode,
 * which must read the fields in the order they were written.
 */
package com.sybeza.mobamputation.common.packet;

import com.sybeza.mobamputation.client.core.EventHandlerClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketDetachLimb implements CustomPacketPayload {
	public static final Type<PacketDetachLimb> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mobamputation", "main"));

	public static final StreamCodec<FriendlyByteBuf, PacketDetachLimb> STREAM_CODEC = StreamCodec.of((buf, packet) -> PacketDetachLimb.encode(buf, packet), PacketDetachLimb::decode);

	private final int entityId;
	private final int limbId;

	public PacketDetachLimb(final int entityId, final int limbId) {
		this.entityId = entityId;
		this.limbId = limbId;
	}

	public static void encode(final FriendlyByteBuf buffer, final PacketDetachLimb packet) {
		buffer.writeVarInt(packet.entityId);
		// Only the low eight bits are written and decode reads them unsigned, so a limbId survives
		// only in 0..255; a limbId of 300 would arrive as 44.
		buffer.writeByte(packet.limbId);
	}

	public static PacketDetachLimb decode(final FriendlyByteBuf buffer) {
		return new PacketDetachLimb(buffer.readVarInt(), buffer.readUnsignedByte());
	}

	public static void handle(final PacketDetachLimb packet, final IPayloadContext context) {
		// Payload handlers may run off the game thread, so the client work is queued to run on the
		// main thread.
		context.enqueueWork(() -> EventHandlerClient.handleDetachPacket(packet.entityId, packet.limbId));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
