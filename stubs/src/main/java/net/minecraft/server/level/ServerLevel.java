// Stand-in for Minecraft's ServerLevel: ticks its entities and keeps track of which players see which entity (Minecraft is not available here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Tracking here ignores view distance and chunk loading, which Minecraft also applies when
 * deciding who sees an entity.
 */
public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Entity, Set<ServerPlayer>> seenBy = new IdentityHashMap<>();

    public ServerLevel() {
        super(false);
    }

    @Override
    public List<Entity> getAllEntities() {
        return entities;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        updateTracking();
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public Set<ServerPlayer> getPlayersSeeing(Entity entity) {
        return seenBy.getOrDefault(entity, Set.of());
    }

    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
        updateTracking();
    }

    // A player starts tracking an entity once it is within the entity type's tracking range.
    private void updateTracking() {
        seenBy.keySet().removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, key -> new HashSet<>());
            double range = entity.getType().clientTrackingRange() * 16.0D;
            for (ServerPlayer player : List.copyOf(players)) {
                // The range here is a square on x and z; Minecraft checks a circle on x and z.
                boolean inRange = player != entity && !player.isRemoved()
                        && Math.abs(player.getX() - entity.getX()) <= range && Math.abs(player.getZ() - entity.getZ()) <= range;
                if (!inRange) {
                    // Leaving range fires no stop-tracking event here, unlike Fabric's
                    // EntityTrackingEvents.STOP_TRACKING in the game.
                    seen.remove(player);
                } else if (seen.add(player)) {
                    EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
                }
            }
        }
    }
}
