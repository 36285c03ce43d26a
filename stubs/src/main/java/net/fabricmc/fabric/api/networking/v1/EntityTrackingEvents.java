// Stand-in for Fabric API's EntityTrackingEvents (Fabric is not available here).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Only START_TRACKING; Fabric also offers STOP_TRACKING.
 */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING =
            new Event<>(listeners -> (entity, player) -> listeners.forEach(l -> l.onStartTracking(entity, player)));

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
