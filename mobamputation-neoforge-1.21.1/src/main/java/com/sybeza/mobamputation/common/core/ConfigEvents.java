package com.sybeza.mobamputation.common.core;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Central registration point for config-related Forge and Mod bus listeners.
 *
 * <p>On {@link ModConfigEvent.Loading} and {@link ModConfigEvent.Reloading} the
 * common config is re-bound and {@link AmputationRuleConfig} is reloaded.</p>
 *
 * <p>A periodic server-tick poll also keeps the common config and
 * {@link AmputationRuleConfig} in sync.</p>
 *
 * @see Config
 * @see ModConfigEvent
 */
public final class ConfigEvents {

    private ConfigEvents() {}

    /**
     * Mod bus event handlers for configuration lifecycle.
     */
    @Mod.EventBusSubscriber(modid = "mobamputation", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void onLoad(final ModConfigEvent.Loading event) {
            handle(event.getConfig());
        }

        @SubscribeEvent
        public static void onReload(final ModConfigEvent.Reloading event) {
            handle(event.getConfig());
        }

        private static void handle(final ModConfig config) {
            // Loading and Reloading events arrive for every mod's config, so anything not owned by
            // this mod is ignored.
            if (!"mobamputation".equals(config.getModId())) {
                return;
            }
            if (config.getType() == ModConfig.Type.COMMON) {
                Config.bindCommonModConfig(config);
            }
            // Runs for any config type of this mod, not only COMMON, so a client or server config
            // change also reloads the rules.
            AmputationRuleConfig.reload();
        }
    }

    /**
     * Forge bus event handlers for server tick-based config polling.
     *
     * <p>Polls every 20 server ticks at the end of the tick.</p>
     */
    @Mod.EventBusSubscriber(modid = "mobamputation", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeBus {
        private static int tickCounter;

        private ForgeBus() {}

        @SubscribeEvent
        public static void onServerTick(final TickEvent.ServerTickEvent event) {
            // The tick event fires at both START and END; without this filter the counter would
            // advance twice per tick and poll every 10 ticks.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            // The counter is pre-incremented and reset to 0, so polling happens on ticks 20, 40,
            // 60 and so on.
            if (++tickCounter >= 20) {
                tickCounter = 0;
                Config.pollCommonConfigReload();
                AmputationRuleConfig.ensureLoaded();
            }
        }
    }
}
