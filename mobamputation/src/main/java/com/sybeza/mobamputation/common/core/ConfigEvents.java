/*
 * Hooks the config into the Fabric server loop. Registration binds the common file and reloads the
 * amputation rules, and a tick listener checks every 20 server ticks, about once a second, for an
 * edited common file.
 */
package com.sybeza.mobamputation.common.core;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class ConfigEvents {
    private ConfigEvents() {
    }

    public static void register() {
        ForgeBus.register();
        ModBus.handleCommon();
    }

    public static final class ModBus {
        private ModBus() {
        }

        /**
         * Rebinding resets the timestamp baseline and the caches to the file as it is at
         * registration.
         */
        private static void handleCommon() {
            Config.bindCommonModConfig(Config.COMMON_SPEC.path);
            AmputationRuleConfig.reload();
        }
    }

    public static final class ForgeBus {
        private static int tickCounter;

        private ForgeBus() {
        }

        public static void register() {
            // Checks the config files for changes every 20 server ticks.
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                tickCounter++;
                if (tickCounter >= 20) {
                    tickCounter = 0;
                    Config.pollCommonConfigReload();
                    AmputationRuleConfig.ensureLoaded();
                }
            });
        }
    }
}
