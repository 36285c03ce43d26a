// Stand-in for Minecraft's client: the integrated client's level, player, ticks, screens, particles and entity render pass (Minecraft is not available here).
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine(this);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private @Nullable ClientPacketListener connection;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Runs the task at once on any thread; Minecraft runs it at once only on its own thread and
     * queues it otherwise.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isPaused() {
        return gui.screen != null && gui.screen.isPauseScreen();
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    // Logs in to the integrated server as the given player.
    public void joinServer(ServerPlayer serverPlayer) {
        this.level = new ClientLevel(serverPlayer.serverLevel());
        this.player = new LocalPlayer(level, serverPlayer);
        this.connection = new ClientPacketListener();
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        particleEngine.clearParticles();
        this.level = null;
        this.player = null;
        this.connection = null;
    }

    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (level != null && !isPaused()) {
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // One frame of the level: every entity's render state is extracted, then submitted; the collector keeps what was drawn.
    public SubmitNodeCollector renderLevel(float partialTick) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (level == null) {
            return collector;
        }
        List<EntityRenderState> states = new ArrayList<>();
        for (Entity entity : List.copyOf(level.getAllEntities())) {
            if (entity != player && !entity.isRemoved() && entityRenderDispatcher.getRenderer(entity) != null) {
                states.add(entityRenderDispatcher.extractEntity(entity, partialTick));
            }
        }
        CameraRenderState camera = new CameraRenderState();
        for (EntityRenderState state : states) {
            entityRenderDispatcher.submit(state, camera, new PoseStack(), collector);
        }
        return collector;
    }
}
