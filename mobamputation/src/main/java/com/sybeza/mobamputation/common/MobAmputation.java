/*
 * Fabric entry point that, on mod initialization, registers entities and particles, loads the
 * amputation rules, then sets up networking, server event handlers and config events, in that
 * order.
 */
package com.sybeza.mobamputation.common;

import com.sybeza.mobamputation.common.core.AmputationRuleConfig;
import com.sybeza.mobamputation.common.core.ConfigEvents;
import com.sybeza.mobamputation.common.core.EventHandlerServer;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.init.ModParticles;
import com.sybeza.mobamputation.common.network.MobAmputationNetwork;

import net.fabricmc.api.ModInitializer;

public class MobAmputation implements ModInitializer {
    public static final String MOD_ID = "mobamputation";

    @Override
    public void onInitialize() {
        ModEntities.register();
        ModParticles.register();

        // Loading here writes the default rules file on first start instead of waiting for the
        // first lookup.
        AmputationRuleConfig.ensureLoaded();
        MobAmputationNetwork.init();
        EventHandlerServer.register();
        ConfigEvents.register();
    }
}
