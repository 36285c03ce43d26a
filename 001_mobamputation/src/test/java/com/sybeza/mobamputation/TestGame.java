package com.sybeza.mobamputation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// The game as Fabric starts it, once per test JVM: an empty config folder, the mod's entry points, a server and Steve's client.
public final class TestGame {
    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir();
    public static final MinecraftServer SERVER;
    public static final ServerLevel LEVEL;
    public static final ServerPlayer STEVE;
    public static final Minecraft CLIENT = Minecraft.getInstance();

    static {
        if (Files.exists(CONFIG_DIR)) {
            try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        SERVER = new MinecraftServer();
        LEVEL = SERVER.overworld();
        STEVE = new ServerPlayer(LEVEL, "Steve");
        STEVE.setPos(0.0D, 0.0D, 3.0D);
        LEVEL.addNewPlayer(STEVE);
        CLIENT.joinServer(STEVE);
    }

    private TestGame() {
    }

    // Removes everything but Steve, as an unload would, and forgets what Steve was sent.
    public static void clear() {
        for (Entity entity : List.copyOf(LEVEL.getAllEntities())) {
            if (entity != STEVE) {
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        tick(1);
        STEVE.received.clear();
    }

    public static <T extends LivingEntity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(LEVEL);
        entity.setPos(x, 0.0D, z);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer();
            CLIENT.tick();
        }
    }

    // Turns the entity so that its look ray goes through the target point.
    public static void aimAt(Entity entity, Vec3 target) {
        Vec3 delta = target.subtract(entity.getEyePosition());
        entity.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        entity.setXRot((float) Math.toDegrees(-Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z))));
    }

    // Seeds the entity's random source so that its next roll out of 100 is the given one.
    public static void nextRoll(Entity entity, int roll) {
        for (long seed = 0; ; seed++) {
            if (RandomSource.create(seed).nextInt(100) == roll) {
                entity.getRandom().setSeed(seed);
                return;
            }
        }
    }
}
