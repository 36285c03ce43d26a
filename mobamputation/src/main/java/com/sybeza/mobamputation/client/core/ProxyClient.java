/*
 * Fabric client entry point that connects the mod's client-side parts and supplies its config
 * screen.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.client.gui.MobAmputationConfigScreen;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;

public final class ProxyClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        init();
        ClientModEvents.register();
        EventHandlerClient.register();
    }

    public static void init() {
        // Every PacketDetachLimb payload that arrives from the server is handed to
        // PacketDetachLimb.handle.
        ClientPlayNetworking.registerGlobalReceiver(PacketDetachLimb.TYPE, (payload, context) -> PacketDetachLimb.handle(payload));
    }

    /**
     * Builds a fresh screen each time; the parent is where closing the screen returns to.
     */
    public static Screen createConfigScreen(Screen parent) {
        return new MobAmputationConfigScreen(parent);
    }
}
