// Stand-in for Minecraft's ClientLevel: the integrated client sees the server level's entities, with its own player in place of the server's (Minecraft is not available here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(true);
        this.serverLevel = serverLevel;
    }

    private <T extends Entity> List<T> asSeen(List<? extends T> entities, Class<T> type) {
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        List<T> seen = new ArrayList<>();
        for (T entity : entities) {
            seen.add(localPlayer != null && entity.getId() == localPlayer.getId() ? type.cast(localPlayer) : entity);
        }
        return seen;
    }

    @Override
    public List<Entity> getAllEntities() {
        return asSeen(serverLevel.getAllEntities(), Entity.class);
    }

    @Override
    public List<Player> players() {
        return asSeen(serverLevel.players(), Player.class);
    }

    /**
     * Every call reaches the particle engine here. Minecraft's level renderer first drops
     * particles according to the particle setting and the camera distance.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
