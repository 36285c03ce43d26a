/*
 * Connects the config code to NeoForge events. Mod-bus load and reload events for this mod bind
 * the common config and reload the amputation rules, while a game-bus handler checks both configs
 * for file edits once every 20 server ticks.
 */
package com.sybeza.mobamputation.common.core;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ConfigEvents {
    private ConfigEvents() {
    }

    @EventBusSubscriber(modid = "mobamputation")
    public static final class ForgeBus {
        /**
         * Counts server ticks since the last poll and is reset at 20, so polling happens about
         * once a second.
         */
        private static int tickCounter;

        private ForgeBus() {
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            tickCounter++;
            if (tickCounter >= 20) {
                tickCounter = 0;
                Config.pollCommonConfigReload();
                AmputationRuleConfig.ensureLoaded();
            }
        }
    }

    @EventBusSubscriber(modid = "mobamputation")
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void onLoad(ModConfigEvent.Loading event) {
            handle(event.getConfig());
        }

        @SubscribeEvent
        public static void onReload(ModConfigEvent.Reloading event) {
            handle(event.getConfig());
        }

        private static void handle(ModConfig config) {
            // Events for other mods' configs are ignored. For this mod's client config, only the
            // rule reload runs.
            if (!"mobamputation".equals(config.getModId())) {
                return;
            }
            if (config.getType() == ModConfig.Type.COMMON) {
                Config.bindCommonModConfig(config);
            }
            AmputationRuleConfig.reload();
        }
    }
}
