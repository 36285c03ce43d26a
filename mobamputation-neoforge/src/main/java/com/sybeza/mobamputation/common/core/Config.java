/*
 * Holds the mod's common (gameplay) and client settings as NeoForge config specs, and adds
 * accessors over them: a compiled mob blacklist, a per-projectile chance lookup, and seconds/ticks
 * conversions for gib lifetime and headless-death delay. bindCommonModConfig attaches the common
 * config file. After that, pollCommonConfigReload compares the file's modification time and, when
 * it changes, reloads the file, clears every common value cache and drops the compiled blacklist.
 * The shared static state is the bound ModConfig, the last seen modification time, and the
 * blacklist cache keyed by the raw list's hash. Most readers return false or empty results until
 * the common spec is loaded.
 */
package com.sybeza.mobamputation.common.core;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

public final class Config {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final boolean DEFAULT_HEADLESS_DEATH = true;
    public static final boolean DEFAULT_TOOL_EFFECT = true;
    public static final int DEFAULT_GIB_CHANCE = 100;
    public static final boolean DEFAULT_ALLOW_PROJECTILE_GIBBING = true;
    public static final boolean DEFAULT_PLAYER_GIBS = false;
    public static final boolean DEFAULT_ENABLE_ARM_AMPUTATION = true;
    public static final boolean DEFAULT_ENABLE_HEAD_AMPUTATION = true;
    public static final boolean DEFAULT_ENABLE_LEG_AMPUTATION = true;
    public static final boolean DEFAULT_ENABLE_ANIMAL_DECAPITATION = false;
    public static final double DEFAULT_HEADLESS_DEATH_DELAY_SECONDS = 5.0D;
    public static final int DEFAULT_GIB_TIME = 1000;
    public static final int DEFAULT_GIB_GROUND_TIME = 100;
    /**
     * Upper bound in seconds for the gib lifetime getter and setter; 300 seconds becomes 6000
     * ticks, which is inside the 0-20000 range that gibGroundTime accepts.
     */
    public static final int MAX_GIB_LIFETIME_SECONDS = 300;
    /**
     * Shared by the spec range of headlessDeathDelaySeconds and by the clamps in its getter and
     * setter, so values from the file and values set in code agree.
     */
    public static final double MAX_HEADLESS_DEATH_DELAY_SECONDS = 30.0D;

    public static final boolean DEFAULT_BLOOD = true;
    public static final int DEFAULT_BLOOD_COUNT = 20;
    public static final boolean DEFAULT_BLOOD_SPLURT = true;
    public static final boolean DEFAULT_INFINITE_BLOOD_PARTICLES = false;
    public static final boolean DEFAULT_GREEN_BLOOD = false;
    public static final boolean DEFAULT_SHOW_PLAYER_GIBS = true;

    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Common COMMON;
    public static final Client CLIENT;

    /**
     * Set by bindCommonModConfig. While it is null, pollCommonConfigReload does nothing.
     */
    private static ModConfig commonModConfig;
    /**
     * Modification time in milliseconds last seen for the common file. Long.MIN_VALUE means none
     * is known, so the next poll with a readable file counts as a change.
     */
    private static long commonConfigLastModified = Long.MIN_VALUE;
    private static Set<Identifier> cachedMobBlacklist = Set.of();
    /**
     * Hash of the raw list that cachedMobBlacklist was compiled from. The Integer.MIN_VALUE
     * sentinel forces a recompile on the next read.
     */
    private static int cachedMobBlacklistHash = Integer.MIN_VALUE;

    static {
        // Each builder runs the section class's constructor, which defines the keys, and returns
        // that instance paired with the built spec. The instance's value fields read through that
        // spec.
        Pair<Common, ModConfigSpec> commonSpec = new ModConfigSpec.Builder().configure(Common::new);
        Pair<Client, ModConfigSpec> clientSpec = new ModConfigSpec.Builder().configure(Client::new);
        COMMON = commonSpec.getLeft();
        CLIENT = clientSpec.getLeft();
        COMMON_SPEC = commonSpec.getRight();
        CLIENT_SPEC = clientSpec.getRight();
    }

    private Config() {
    }

    /**
     * Records the file's current timestamp before refreshing the caches, so the first poll does
     * not load the same file again.
     */
    public static void bindCommonModConfig(ModConfig config) {
        commonModConfig = config;
        touchCommonConfigTimestamp();
        onCommonConfigReload();
    }

    /**
     * The per-value caches are cleared first, so getMobBlacklist below reads the freshly loaded
     * list rather than a stale cached one. The compiled set is logged only when the spec has data.
     */
    public static void onCommonConfigReload() {
        clearCommonConfigValueCaches();
        clearMobBlacklistCache();
        if (COMMON_SPEC.isLoaded()) {
            LOGGER.info("Mob amputation blacklist: {}", getMobBlacklist());
        }
    }

    /**
     * Resetting the hash to the sentinel makes the next getMobBlacklist call recompile, whatever
     * the list holds.
     */
    public static void clearMobBlacklistCache() {
        cachedMobBlacklistHash = Integer.MIN_VALUE;
        cachedMobBlacklist = Set.of();
    }

    /**
     * Each ModConfigSpec value caches what it last read, and clearing makes the next get() read
     * the reloaded data. A new common value has to be listed here or it keeps its old value after
     * a poll reload.
     */
    private static void clearCommonConfigValueCaches() {
        if (!COMMON_SPEC.isLoaded()) {
            return;
        }
        COMMON.headlessDeath.clearCache();
        COMMON.toolEffect.clearCache();
        COMMON.gibChance.clearCache();
        COMMON.allowProjectileGibbing.clearCache();
        COMMON.playerGibs.clearCache();
        COMMON.enableArmAmputation.clearCache();
        COMMON.enableHeadAmputation.clearCache();
        COMMON.enableLegAmputation.clearCache();
        COMMON.enableAnimalDecapitation.clearCache();
        COMMON.headlessDeathDelaySeconds.clearCache();
        COMMON.gibTime.clearCache();
        COMMON.gibGroundTime.clearCache();
        COMMON.mobBlacklist.clearCache();
        COMMON.projectileList.clearCache();
    }

    /**
     * Called on a timer from the server tick. It only stats the file unless the modification time
     * has changed.
     */
    public static void pollCommonConfigReload() {
        if (commonModConfig == null || !COMMON_SPEC.isLoaded()) {
            return;
        }

        Path path = commonModConfig.getFullPath();
        if (path == null || !Files.exists(path)) {
            return;
        }

        try {
            long modified = Files.getLastModifiedTime(path).toMillis();
            if (modified == commonConfigLastModified) {
                return;
            }
            // The timestamp is stored before loading, so a file that fails to load is not retried
            // on every poll, only after its next edit.
            commonConfigLastModified = modified;

            IConfigSpec.ILoadedConfig loadedConfig = commonModConfig.getLoadedConfig();
            if (loadedConfig == null) {
                return;
            }

            Object data = loadedConfig.config();
            // Only a file-backed config is re-read here. Other config data is left alone and no
            // reload is logged.
            if (data instanceof CommentedFileConfig fileConfig) {
                fileConfig.load();
                onCommonConfigReload();
                LOGGER.info("Reloaded mobamputation-common.toml (mob blacklist: {})", getMobBlacklist());
            }
        } catch (IOException | RuntimeException exception) {
            // I/O and runtime failures are logged rather than thrown back to the server tick that
            // calls this.
            LOGGER.warn("Failed to reload mobamputation-common.toml", exception);
        }
    }

    private static void touchCommonConfigTimestamp() {
        if (commonModConfig == null) {
            return;
        }
        Path path = commonModConfig.getFullPath();
        if (path == null || !Files.exists(path)) {
            return;
        }
        try {
            commonConfigLastModified = Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            // An unreadable timestamp falls back to the sentinel, so the next successful poll
            // treats the file as changed.
            commonConfigLastModified = Long.MIN_VALUE;
        }
    }

    /**
     * Looks up the entity type's registry ID and checks it against the compiled blacklist. Returns
     * false for null, or before the common config has loaded.
     */
    public static boolean isMobBlacklisted(Entity entity) {
        if (entity == null || !COMMON_SPEC.isLoaded()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id != null && getMobBlacklist().contains(id);
    }

    /**
     * Same check as the entity overload, for callers that hold only a type.
     */
    public static boolean isMobBlacklisted(EntityType<?> entityType) {
        if (entityType == null || !COMMON_SPEC.isLoaded()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return id != null && getMobBlacklist().contains(id);
    }

    private static Set<Identifier> getMobBlacklist() {
        if (!COMMON_SPEC.isLoaded()) {
            return Set.of();
        }
        List<? extends String> list = COMMON.mobBlacklist.get();
        // Recompile only when the configured list has changed.
        int hash = list == null ? 0 : list.hashCode();
        // A null list hashes to 0 and an empty list to 1. Both differ from the sentinel, so either
        // one is compiled once and then served from the cache.
        if (hash != cachedMobBlacklistHash) {
            cachedMobBlacklistHash = hash;
            cachedMobBlacklist = compileMobBlacklist(list);
        }
        return cachedMobBlacklist;
    }

    /**
     * Turns raw entries into a set of IDs. Nulls and blank values are skipped. A value whose
     * string itself begins and ends with a double quote is unwrapped, so "minecraft:zombie" with
     * literal quotes becomes minecraft:zombie. Strings that do not parse are logged and dropped.
     */
    private static Set<Identifier> compileMobBlacklist(List<? extends String> entries) {
        if (entries == null || entries.isEmpty()) {
            return Set.of();
        }

        Set<Identifier> compiled = new HashSet<>();
        // Iterated as Object because the spec's validator also admits Identifier elements;
        // toString turns either kind into text.
        for (Object entry : entries) {
            if (entry == null) {
                continue;
            }
            String value = entry.toString().trim();
            // The length check matters for a lone quote character: it both starts and ends with a
            // quote, and substring(1, 0) would throw.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (value.isBlank()) {
                continue;
            }
            Identifier id = Identifier.tryParse(value);
            if (id != null) {
                compiled.add(id);
            } else {
                LOGGER.warn("Ignoring invalid mob blacklist entry '{}'. Use quoted IDs like \"minecraft:zombie\".", entry);
            }
        }
        // Returned as an immutable copy, so callers cannot alter the cached set.
        return Set.copyOf(compiled);
    }

    /**
     * Converts ground ticks to whole seconds at 20 ticks per second, rounding to nearest. 100
     * ticks gives 5, 30 ticks gives 2 (1.5 rounded), and 0 ticks is raised to the minimum of 1.
     */
    public static int getAmputatedPartLifetimeSeconds() {
        return Mth.clamp(Math.round(COMMON.gibGroundTime.get() / 20.0f), 1, MAX_GIB_LIFETIME_SECONDS);
    }

    /**
     * With the default of 100 ground ticks this returns 5.
     */
    public static int getDefaultAmputatedPartLifetimeSeconds() {
        return Math.max(1, Math.round(DEFAULT_GIB_GROUND_TIME / 20.0f));
    }

    /**
     * Writes both tick values. 60 seconds sets gibGroundTime to 1200 and gibTime to max(1000,
     * 1220) = 1220. 10 seconds sets gibGroundTime to 200 and keeps gibTime at 1000. gibTime always
     * ends at least 20 ticks above the ground time.
     */
    public static void setAmputatedPartLifetimeSeconds(int seconds) {
        int clampedSeconds = Mth.clamp(seconds, 1, MAX_GIB_LIFETIME_SECONDS);
        int groundTicks = clampedSeconds * 20;
        COMMON.gibGroundTime.set(groundTicks);
        COMMON.gibTime.set(Math.max(DEFAULT_GIB_TIME, groundTicks + 20));
    }

    /**
     * Clamped to 0-30 seconds on top of the spec's own range.
     */
    public static double getHeadlessDeathDelaySeconds() {
        return Mth.clamp(COMMON.headlessDeathDelaySeconds.get(), 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);
    }

    public static double getDefaultHeadlessDeathDelaySeconds() {
        return DEFAULT_HEADLESS_DEATH_DELAY_SECONDS;
    }

    /**
     * A delay of 0 also switches headlessDeath off, and any positive delay switches it on, so the
     * two settings stay consistent.
     */
    public static void setHeadlessDeathDelaySeconds(double seconds) {
        double clampedSeconds = Mth.clamp(seconds, 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);
        COMMON.headlessDeathDelaySeconds.set(clampedSeconds);
        COMMON.headlessDeath.set(clampedSeconds > 0.0D);
    }

    /**
     * Animals get half the delay. With 5 seconds, a mob gets 100 ticks and an animal 2.5 seconds,
     * which is 50 ticks. A tiny positive delay such as 0.01 seconds rounds to 0 ticks and is
     * raised to 1, so only a zero delay returns 0.
     */
    public static int getHeadlessDeathDelayTicks(boolean animal) {
        double seconds = getHeadlessDeathDelaySeconds();
        if (seconds <= 0.0D) {
            return 0;
        }
        if (animal) {
            seconds *= 0.5D;
        }
        return Math.max(1, (int) Math.round(seconds * 20.0D));
    }

    /**
     * Scans projectileList in order and returns the chance of the first valid entry whose key
     * matches the projectile's registry ID (case-insensitive), its full class name (exact case) or
     * its simple class name (case-insensitive). Returns empty when nothing matches.
     */
    public static OptionalInt getProjectileChance(Entity projectile) {
        // Left empty for an unregistered type, so only class-name keys can match it.
        String typeId = "";
        if (BuiltInRegistries.ENTITY_TYPE.containsValue(projectile.getType())) {
            typeId = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()));
        }

        for (String entry : COMMON.projectileList.get()) {
            String trimmed = entry.trim();
            // The last '=' splits key from value: minecraft:arrow=33 gives the key minecraft:arrow
            // and the value 33. Entries with no key (=33) or no value (minecraft:arrow=) are
            // skipped.
            int separator = trimmed.lastIndexOf('=');
            if (separator <= 0 || separator >= trimmed.length() - 1) {
                continue;
            }
            String key = trimmed.substring(0, separator).trim();
            OptionalInt chance = parseChance(trimmed.substring(separator + 1).trim());
            // An entry with a non-numeric value is skipped and the search goes on with the next
            // entry.
            if (chance.isEmpty()) {
                continue;
            }
            if (key.equalsIgnoreCase(typeId) || key.equals(projectile.getClass().getName()) || key.equalsIgnoreCase(projectile.getClass().getSimpleName())) {
                return chance;
            }
        }
        return OptionalInt.empty();
    }

    /**
     * Parses an integer and clamps it to 0-100: 150 becomes 100, -5 becomes 0, and text such as
     * abc gives empty.
     */
    private static OptionalInt parseChance(String value) {
        try {
            return OptionalInt.of(Math.max(0, Math.min(100, Integer.parseInt(value))));
        } catch (NumberFormatException exception) {
            return OptionalInt.empty();
        }
    }

    /**
     * Gameplay keys under the gameplay section of the common spec. The static accessors above read
     * through these fields.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue headlessDeath;
        public final ModConfigSpec.BooleanValue toolEffect;
        public final ModConfigSpec.IntValue gibChance;
        public final ModConfigSpec.BooleanValue allowProjectileGibbing;
        public final ModConfigSpec.BooleanValue playerGibs;
        public final ModConfigSpec.BooleanValue enableArmAmputation;
        public final ModConfigSpec.BooleanValue enableHeadAmputation;
        public final ModConfigSpec.BooleanValue enableLegAmputation;
        public final ModConfigSpec.BooleanValue enableAnimalDecapitation;
        public final ModConfigSpec.DoubleValue headlessDeathDelaySeconds;
        public final ModConfigSpec.IntValue gibTime;
        public final ModConfigSpec.IntValue gibGroundTime;
        public final ModConfigSpec.ConfigValue<List<? extends String>> mobBlacklist;
        public final ModConfigSpec.ConfigValue<List<? extends String>> projectileList;

        private Common(ModConfigSpec.Builder builder) {
            // Every key defined before the matching pop is placed under this path.
            builder.push("gameplay");

            this.headlessDeath = builder
                    .comment("If true, mobs that lose their head die after the original 40-99 tick delay (about 2-5 seconds).")
                    .define("headlessDeath", DEFAULT_HEADLESS_DEATH);
            this.toolEffect = builder
                    .comment("Use the original tool-based detach chances for melee and the original 33% fallback for projectiles.")
                    .define("toolEffect", DEFAULT_TOOL_EFFECT);
            this.gibChance = builder
                    .comment("Fallback detachment chance when toolEffect is disabled or no projectile override is present.")
                    .defineInRange("gibChance", DEFAULT_GIB_CHANCE, 0, 100);
            this.allowProjectileGibbing = builder
                    .comment("Allow arrows and other projectiles to detach limbs.")
                    .define("allowProjectileGibbing", DEFAULT_ALLOW_PROJECTILE_GIBBING);
            this.playerGibs = builder
                    .comment("Allow players to be dismembered. Off by default because arm amputation clears the held item in that hand.")
                    .define("playerGibs", DEFAULT_PLAYER_GIBS);
            this.enableArmAmputation = builder
                    .comment("Enable arm amputation.")
                    .define("enableArmAmputation", DEFAULT_ENABLE_ARM_AMPUTATION);
            this.enableHeadAmputation = builder
                    .comment("Enable head amputation.")
                    .define("enableHeadAmputation", DEFAULT_ENABLE_HEAD_AMPUTATION);
            this.enableLegAmputation = builder
                    .comment("Enable leg amputation.")
                    .define("enableLegAmputation", DEFAULT_ENABLE_LEG_AMPUTATION);
            this.enableAnimalDecapitation = builder
                    .comment("Enable head-only decapitation for supported vanilla animals.")
                    .define("enableAnimalDecapitation", DEFAULT_ENABLE_ANIMAL_DECAPITATION);
            this.headlessDeathDelaySeconds = builder
                    .comment("Delayed death after decapitation in seconds. Set to 0 to disable. Animals use half this value.")
                    .defineInRange("headlessDeathDelaySeconds", DEFAULT_HEADLESS_DEATH_DELAY_SECONDS, 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);
            this.gibTime = builder
                    .comment("Lifetime in ticks for detached gibs. Used by the server to despawn gib entities.")
                    .defineInRange("gibTime", DEFAULT_GIB_TIME, 0, 20000);
            this.gibGroundTime = builder
                    .comment("Time in ticks that a gib can remain on the ground before fading/despawning.")
                    .defineInRange("gibGroundTime", DEFAULT_GIB_GROUND_TIME, 0, 20000);
            // The validator accepts String or Identifier elements and allows an empty list;
            // compileMobBlacklist later turns the elements into IDs.
            this.mobBlacklist = builder
                    .comment("Entity type IDs that cannot be amputated. MUST be quoted strings. Example: [\"minecraft:zombie\", \"minecraft:skeleton\"]. Edits reload automatically while the game is running.")
                    .defineListAllowEmpty(List.of("mobBlacklist"), List::of, entry -> entry instanceof String || entry instanceof Identifier);
            this.projectileList = builder
                    .comment("Optional per-projectile chances, for example minecraft:arrow=33 or net.minecraft.world.entity.projectile.ThrownTrident=100.")
                    .defineList("projectileList", List.of(), entry -> entry instanceof String);
            builder.pop();
        }
    }

    /**
     * Display keys under the client section of the client spec.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue blood;
        public final ModConfigSpec.IntValue bloodCount;
        public final ModConfigSpec.BooleanValue bloodSplurt;
        public final ModConfigSpec.BooleanValue infiniteBloodParticles;
        public final ModConfigSpec.BooleanValue greenBlood;
        public final ModConfigSpec.BooleanValue showPlayerGibs;

        private Client(ModConfigSpec.Builder builder) {
            builder.push("client");

            this.blood = builder
                    .comment("Render blood particles on dismemberment.")
                    .define("blood", DEFAULT_BLOOD);
            this.bloodCount = builder
                    .comment("Amount of particles per blood burst.")
                    .defineInRange("bloodCount", DEFAULT_BLOOD_COUNT, 1, 1000);
            this.bloodSplurt = builder
                    .comment("Spawn occasional extra blood spurts from the wound while the mob is still alive.")
                    .define("bloodSplurt", DEFAULT_BLOOD_SPLURT);
            this.infiniteBloodParticles = builder
                    .comment("Keeps blood particles spawning indefinitely. May reduce FPS.")
                    .define("infiniteBloodParticles", DEFAULT_INFINITE_BLOOD_PARTICLES);
            this.greenBlood = builder
                    .comment("Use green blood for non-player mobs.")
                    .define("greenBlood", DEFAULT_GREEN_BLOOD);
            this.showPlayerGibs = builder
                    .comment("Render detached limbs for other players when the server allows it.")
                    .define("showPlayerGibs", DEFAULT_SHOW_PLAYER_GIBS);

            builder.pop();
        }
    }
}
