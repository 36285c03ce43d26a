package com.sybeza.mobamputation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.sybeza.mobamputation.common.core.Config;
import com.sybeza.mobamputation.common.entity.GibEntity;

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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

// The game as Fabric starts it, once per test JVM: an empty config folder, the mod's entry points, a server and Steve's client.
public final class TestGame {
    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir();
    public static final MinecraftServer SERVER;
    public static final ServerLevel LEVEL;
    public static final ServerPlayer STEVE;
    public static final Minecraft CLIENT = Minecraft.getInstance();

    static {
        // The folder is emptied so that the entry points write fresh default files. Reverse order
        // deletes each file before its folder.
        if (Files.exists(CONFIG_DIR)) {
            try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        // Main entry points run before client ones, and both run before any server or client
        // exists.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        SERVER = new MinecraftServer();
        LEVEL = SERVER.overworld();
        STEVE = new ServerPlayer(LEVEL, "Steve");
        // Steve stands three blocks south of the origin, where most tests spawn their mobs.
        STEVE.setPos(0.0D, 0.0D, 3.0D);
        LEVEL.addNewPlayer(STEVE);
        CLIENT.joinServer(STEVE);
    }

    /**
     * This counts writeConfig calls. Each call adds one more second to the modification time it
     * sets.
     */
    private static int edits;

    private TestGame() {
    }

    // Removes everything but Steve, as an unload would, forgets what Steve was sent and logs his client in again.
    public static void clear() {
        // A copy is iterated because removing entities changes the level's own collection.
        for (Entity entity : List.copyOf(LEVEL.getAllEntities())) {
            if (entity != STEVE) {
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        // The tick runs before the received packets are cleared, so anything sent during it is
        // forgotten as well.
        tick(1);
        STEVE.received.clear();
        CLIENT.disconnect();
        CLIENT.joinServer(STEVE);
    }

    // A fresh scene: default settings, an empty level and Steve with an iron sword.
    public static void reset() {
        resetConfig();
        clear();
        STEVE.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    // Puts every setting back to its default, as a fresh config file has it.
    public static void resetConfig() {
        Config.COMMON.headlessDeath.set(Config.DEFAULT_HEADLESS_DEATH);
        Config.COMMON.toolEffect.set(Config.DEFAULT_TOOL_EFFECT);
        Config.COMMON.gibChance.set(Config.DEFAULT_GIB_CHANCE);
        Config.COMMON.allowProjectileGibbing.set(Config.DEFAULT_ALLOW_PROJECTILE_GIBBING);
        Config.COMMON.playerGibs.set(Config.DEFAULT_PLAYER_GIBS);
        Config.COMMON.enableArmAmputation.set(Config.DEFAULT_ENABLE_ARM_AMPUTATION);
        Config.COMMON.enableHeadAmputation.set(Config.DEFAULT_ENABLE_HEAD_AMPUTATION);
        Config.COMMON.enableLegAmputation.set(Config.DEFAULT_ENABLE_LEG_AMPUTATION);
        Config.COMMON.enableAnimalDecapitation.set(Config.DEFAULT_ENABLE_ANIMAL_DECAPITATION);
        Config.COMMON.headlessDeathDelaySeconds.set(Config.DEFAULT_HEADLESS_DEATH_DELAY_SECONDS);
        Config.COMMON.gibTime.set(Config.DEFAULT_GIB_TIME);
        Config.COMMON.gibGroundTime.set(Config.DEFAULT_GIB_GROUND_TIME);
        Config.COMMON.mobBlacklist.set(List.of());
        Config.COMMON.projectileList.set(List.of());
        Config.CLIENT.blood.set(Config.DEFAULT_BLOOD);
        Config.CLIENT.bloodCount.set(Config.DEFAULT_BLOOD_COUNT);
        Config.CLIENT.bloodSplurt.set(Config.DEFAULT_BLOOD_SPLURT);
        Config.CLIENT.infiniteBloodParticles.set(Config.DEFAULT_INFINITE_BLOOD_PARTICLES);
        Config.CLIENT.greenBlood.set(Config.DEFAULT_GREEN_BLOOD);
        Config.CLIENT.showPlayerGibs.set(Config.DEFAULT_SHOW_PLAYER_GIBS);
    }

    /**
     * Every spawn stands at y 0.
     */
    public static <T extends LivingEntity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(LEVEL);
        entity.setPos(x, 0.0D, z);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    public static List<GibEntity> gibs() {
        return LEVEL.getAllEntities().stream().filter(GibEntity.class::isInstance).map(GibEntity.class::cast).toList();
    }

    // A point inside the target's head, a little below its eyes.
    public static Vec3 headAim(LivingEntity target) {
        // For example, an eye height of 1.5 puts the point at y + 1.395.
        return new Vec3(target.getX(), target.getY() + target.getEyeHeight() * 0.93D, target.getZ());
    }

    public static void cutHead(LivingEntity target) {
        strike(target, headAim(target), 0);
    }

    // Steve swings from two blocks south of the target, straight in front of the point he aims at.
    public static void strike(LivingEntity target, Vec3 aim, int roll) {
        // Steve moves to the aim's x, so an off-centre aim still gets a swing straight north. The
        // target's random is seeded last, right before the attack.
        STEVE.setPos(aim.x, 0.0D, target.getZ() + 2.0D);
        aimAt(STEVE, aim);
        nextRoll(target, roll);
        STEVE.attack(target);
    }

    // An arrow of Steve's flies north into the target at the given height.
    public static void shoot(LivingEntity target, double y, int roll) {
        Arrow arrow = EntityTypes.ARROW.create(LEVEL);
        arrow.setOwner(STEVE);
        // At 1.8 blocks per tick, the arrow crosses the 1.5-block gap within the single tick this
        // method runs.
        arrow.setPos(target.getX(), y, target.getZ() + 1.5D);
        arrow.setDeltaMovement(0.0D, 0.0D, -1.8D);
        LEVEL.addFreshEntity(arrow);
        nextRoll(target, roll);
        tick(1);
    }

    // Writes a config file as a player would edit it, with a modification time of its own.
    public static void writeConfig(String name, String content) {
        try {
            Path file = CONFIG_DIR.resolve(name);
            Files.writeString(file, content);
            // The time is now plus one second per edit, so the third edit gets now + 3000 ms. Each
            // write therefore looks newer than the last, even within the same clock second.
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 1000L * ++edits));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The server ticks before the client, so the client sees what the server sent during
            // the same tick.
            SERVER.tickServer();
            CLIENT.tick();
        }
    }

    // Turns the entity so that its look ray goes through the target point.
    public static void aimAt(Entity entity, Vec3 target) {
        Vec3 delta = target.subtract(entity.getEyePosition());
        // Yaw is 0° when the target lies straight toward +z, and ±180° when it lies straight
        // north. Pitch is negative when the target is above the eyes and 0 when it is level with
        // them.
        entity.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)));
        entity.setXRot((float) Math.toDegrees(-Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z))));
    }

    // Seeds the entity's random source so that its next roll out of 100 is the given one.
    public static void nextRoll(Entity entity, int roll) {
        // The roll must be 0 to 99; no seed gives any other value, and the loop would never end.
        // This relies on the entity's random, once setSeed is called, giving the same first
        // nextInt as a new RandomSource with that seed.
        for (long seed = 0; ; seed++) {
            if (RandomSource.create(seed).nextInt(100) == roll) {
                entity.getRandom().setSeed(seed);
                return;
            }
        }
    }
}
