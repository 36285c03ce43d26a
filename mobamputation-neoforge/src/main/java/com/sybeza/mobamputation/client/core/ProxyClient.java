/*
 * Registers a config screen factory on the mod container, so NeoForge can open
 * MobAmputationConfigScreen for this mod and return to the calling screen.
 */
package com.sybeza.mobamputation.client.core;

import com.sybeza.mobamputation.client.gui.MobAmputationConfigScreen;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class ProxyClient {
    private ProxyClient() {
    }

    /**
     * Must receive the mod's own container.
     */
    public static void init(ModContainer modContainer) {
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (IConfigScreenFactory) (container, parent) -> new MobAmputationConfigScreen(parent)
        );
    }
}
