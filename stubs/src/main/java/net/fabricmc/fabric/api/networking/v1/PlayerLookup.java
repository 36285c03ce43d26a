// Stand-in for Fabric API's PlayerLookup (Fabric is not available here).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> tracking(Entity entity) {
        return List.copyOf(((ServerLevel) entity.level()).getPlayersSeeing(entity));
    }
}
