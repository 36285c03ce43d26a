/*
 * Holds the mod's common and client settings, each backed by a small TOML file in the Fabric
 * config directory. A Builder records every setting as a typed value with its section, key and
 * comment, and build turns them into a ConfigSpec. That ConfigSpec can write the file from current
 * values, or read it back through readToml and each value's parse. The static initializer builds
 * both specs, loads or creates their files, then binds the common file so pollCommonConfigReload
 * can reload it when its modification time changes. The parsed mob blacklist is cached in static
 * fields and cleared on each reload.
 */
package com.sybeza.mobamputation.common.core;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

public final class Config {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final boolean  DEFAULT_HEADLESS_DEATH                  = true;
    public static final boolean  DEFAULT_TOOL_EFFECT                    = true;
    public static final int      DEFAULT_GIB_CHANCE                      = 100;
    public static final boolean  DEFAULT_ALLOW_PROJECTILE_GIBBING       = true;
    public static final boolean  DEFAULT_PLAYER_GIBS                    = false;
    public static final boolean  DEFAULT_ENABLE_ARM_AMPUTATION          = true;
    public static final boolean  DEFAULT_ENABLE_HEAD_AMPUTATION         = true;
    public static final boolean  DEFAULT_ENABLE_LEG_AMPUTATION          = true;
    public static final boolean  DEFAULT_ENABLE_ANIMAL_DECAPITATION     = false;
    public static final double   DEFAULT_HEADLESS_DEATH_DELAY_SECONDS   = 5.0D;
    /**
     * Gib times are in ticks, 20 per second, while the two maxima below are in seconds.
     */
    public static final int      DEFAULT_GIB_TIME                        = 1000;
    public static final int      DEFAULT_GIB_GROUND_TIME                 = 100;
    /**
     * Upper bound in seconds for the lifetime read by getAmputatedPartLifetimeSeconds and written
     * by setAmputatedPartLifetimeSeconds.
     */
    public static final int      MAX_GIB_LIFETIME_SECONDS                = 300;
    /**
     * Also serves as the range maximum for headlessDeathDelaySeconds, so file values above it are
     * clamped when read.
     */
    public static final double   MAX_HEADLESS_DEATH_DELAY_SECONDS        = 30.0D;

    public static final boolean  DEFAULT_BLOOD                     = true;
    public static final int      DEFAULT_BLOOD_COUNT               = 20;
    public static final boolean  DEFAULT_BLOOD_SPLURT              = true;
    public static final boolean  DEFAULT_INFINITE_BLOOD_PARTICLES  = false;
    public static final boolean  DEFAULT_GREEN_BLOOD               = false;
    public static final boolean  DEFAULT_SHOW_PLAYER_GIBS          = true;

    public static final ConfigSpec COMMON_SPEC;
    public static final ConfigSpec CLIENT_SPEC;

    public static final Common COMMON;
    public static final Client CLIENT;

    /**
     * Set by bindCommonModConfig; while it is null, pollCommonConfigReload does nothing.
     */
    private static Path commonConfigPath;
    /**
     * Last seen modification time in milliseconds. Long.MIN_VALUE means unknown, and any readable
     * file time differs from it, so the next poll reloads.
     */
    private static long commonConfigLastModified = Long.MIN_VALUE;

    /**
     * Parsed blacklist, paired with the hash of the raw list it came from. The Integer.MIN_VALUE
     * hash forces getMobBlacklist to recompile on its next call.
     */
    private static Set<Identifier> cachedMobBlacklist = Set.of();
    private static int cachedMobBlacklistHash = Integer.MIN_VALUE;

    static {
        Path configDir = FabricLoader.getInstance().getConfigDir();

        Builder commonBuilder = new Builder(configDir.resolve("mobamputation-common.toml"));
        // Common's constructor registers each setting on the builder, so it has to run before
        // build() copies the entry list.
        COMMON = new Common(commonBuilder);
        COMMON_SPEC = commonBuilder.build();

        Builder clientBuilder = new Builder(configDir.resolve("mobamputation-client.toml"));
        CLIENT = new Client(clientBuilder);
        CLIENT_SPEC = clientBuilder.build();

        // Until here every value holds its default. A missing file is written from those defaults,
        // while an existing file overrides them.
        COMMON_SPEC.loadOrCreate();
        CLIENT_SPEC.loadOrCreate();
        // Records the file's current timestamp, so the first poll does not reload a file that was
        // just read.
        bindCommonModConfig(COMMON_SPEC.path);
    }

    private Config() {
    }

    /**
     * Remembers the file to watch, stores its timestamp as the baseline, then drops the caches. It
     * runs from the static initializer and again from ConfigEvents registration with the same
     * path.
     */
    public static void bindCommonModConfig(Path config) {
        commonConfigPath = config;
        touchCommonConfigTimestamp();
        onCommonConfigReload();
    }

    /**
     * Clears the value caches and the blacklist cache. When the spec is loaded, getMobBlacklist
     * recompiles at once, so the log shows the resulting set.
     */
    public static void onCommonConfigReload() {
        clearCommonConfigValueCaches();
        clearMobBlacklistCache();
        if (COMMON_SPEC.isLoaded()) {
            LOGGER.info("Mob amputation blacklist: {}", getMobBlacklist());
        }
    }

    /**
     * Resets to the sentinel hash so the next lookup reparses the raw list, even if the list is
     * unchanged.
     */
    public static void clearMobBlacklistCache() {
        cachedMobBlacklistHash = Integer.MIN_VALUE;
        cachedMobBlacklist = Set.of();
    }

    /**
     * Calls clearCache on every common value; the loaded check makes this a no-op before the first
     * load or create.
     */
    private static void clearCommonConfigValueCaches() {
        if (!COMMON_SPEC.isLoaded()) return;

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
     * Reloads the common file when its modification time differs from the last one seen, whether
     * newer or older. It skips when no path is bound, the spec has never loaded, or the file no
     * longer exists. Any IO or runtime failure is logged and swallowed instead of reaching the
     * server tick.
     */
    public static void pollCommonConfigReload() {
        if (commonConfigPath == null || !COMMON_SPEC.isLoaded() || !Files.exists(commonConfigPath)) return;

        try {
            // Only reload when the file's modification time has changed.
            long lastModified = Files.getLastModifiedTime(commonConfigPath).toMillis();
            if (lastModified == commonConfigLastModified) return;

            // Stored before loading, so a load that throws is not retried every poll, only after
            // the file changes again.
            commonConfigLastModified = lastModified;
            COMMON_SPEC.load();
            onCommonConfigReload();
            LOGGER.info("Reloaded mobamputation-common.toml (mob blacklist: {})", getMobBlacklist());
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Failed to reload mobamputation-common.toml", exception);
        }
    }

    /**
     * Sets the baseline timestamp without reloading. An unreadable time falls back to the
     * sentinel, which any later readable time will differ from.
     */
    private static void touchCommonConfigTimestamp() {
        if (commonConfigPath == null || !Files.exists(commonConfigPath)) return;

        try {
            commonConfigLastModified = Files.getLastModifiedTime(commonConfigPath).toMillis();
        } catch (IOException ignored) {
            commonConfigLastModified = Long.MIN_VALUE;
        }
    }

    /**
     * Returns false for null, before loading, or when the type has no registry key. Otherwise it
     * checks the type's id against the cached parsed blacklist.
     */
    public static boolean isMobBlacklisted(Entity entity) {
        if (entity == null || !COMMON_SPEC.isLoaded()) return false;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id != null && getMobBlacklist().contains(id);
    }

    /**
     * Same check as the Entity overload, for callers that hold only an entity type.
     */
    public static boolean isMobBlacklisted(EntityType<?> entityType) {
        if (entityType == null || !COMMON_SPEC.isLoaded()) return false;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return id != null && getMobBlacklist().contains(id);
    }

    /**
     * Recompiles only when the raw list's hashCode changes, and a null list counts as hash 0. For
     * example, adding "minecraft:skeleton" to ["minecraft:zombie"] changes the hash, so
     * compileMobBlacklist runs once and later calls reuse its set.
     */
    private static Set<Identifier> getMobBlacklist() {
        if (!COMMON_SPEC.isLoaded()) return Set.of();

        // Recompile the parsed set only when the raw list contents change.
        List<? extends String> list = COMMON.mobBlacklist.get();
        int hash = list == null ? 0 : list.hashCode();
        if (hash != cachedMobBlacklistHash) {
            cachedMobBlacklistHash = hash;
            cachedMobBlacklist = compileMobBlacklist(list);
        }
        return cachedMobBlacklist;
    }

    /**
     * Turns raw strings into identifiers. It trims each entry, strips one pair of surrounding
     * double quotes, skips null and blank entries, and logs any that Identifier.tryParse rejects.
     * For example, the text  "minecraft:zombie"  with spaces around it becomes minecraft:zombie.
     * Duplicate entries collapse into one.
     */
    private static Set<Identifier> compileMobBlacklist(List<? extends String> entries) {
        if (entries == null || entries.isEmpty()) {
            return Set.of();
        }

        Set<Identifier> compiled = new HashSet<>();
        for (Object entry : entries) {
            if (entry == null) continue;

            String value = entry.toString().trim();
            // The length check of at least 2 keeps a lone quote character from being treated as
            // both the opening and the closing quote.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (value.isBlank()) continue;

            Identifier id = Identifier.tryParse(value);
            if (id != null) {
                compiled.add(id);
            } else {
                LOGGER.warn("Ignoring invalid mob blacklist entry '{}'. Use quoted IDs like \"minecraft:zombie\".", entry);
            }
        }
        // Returns an immutable copy, so callers of getMobBlacklist cannot alter the cached set.
        return Set.copyOf(compiled);
    }

    /**
     * Converts gibGroundTime ticks to seconds, rounding to the nearest second, then clamps the
     * result to 1..MAX_GIB_LIFETIME_SECONDS. For example, 100 ticks gives 5, 0 ticks gives 1, and
     * 20000 ticks gives 1000, which is clamped to 300.
     */
    public static int getAmputatedPartLifetimeSeconds() {
        return Mth.clamp(Math.round(COMMON.gibGroundTime.get() / 20.0F), 1, MAX_GIB_LIFETIME_SECONDS);
    }

    public static int getDefaultAmputatedPartLifetimeSeconds() {
        // Uses integer division of the default ticks: 100 / 20 = 5 seconds.
        return DEFAULT_GIB_GROUND_TIME / 20;
    }

    /**
     * Stores the ground time in ticks and sets gibTime to at least one second past it, never below
     * DEFAULT_GIB_TIME. For 60 seconds, gibGroundTime is 1200 and gibTime is max(1000, 1220) =
     * 1220. For 10 seconds, they are 200 and 1000. Both values change in memory only; this method
     * writes nothing to disk.
     */
    public static void setAmputatedPartLifetimeSeconds(int seconds) {
        int clampedSeconds = Mth.clamp(seconds, 1, MAX_GIB_LIFETIME_SECONDS);
        int groundTicks = clampedSeconds * 20;
        COMMON.gibGroundTime.set(groundTicks);
        COMMON.gibTime.set(Math.max(DEFAULT_GIB_TIME, groundTicks + 20));
    }

    public static double getHeadlessDeathDelaySeconds() {
        return Mth.clamp(COMMON.headlessDeathDelaySeconds.get(), 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);
    }

    public static double getDefaultHeadlessDeathDelaySeconds() {
        return DEFAULT_HEADLESS_DEATH_DELAY_SECONDS;
    }

    /**
     * Also turns headlessDeath on for a positive delay and off for zero, so setting a delay of 0
     * disables delayed death in both settings.
     */
    public static void setHeadlessDeathDelaySeconds(double seconds) {
        double clampedSeconds = Mth.clamp(seconds, 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);
        COMMON.headlessDeathDelaySeconds.set(clampedSeconds);
        COMMON.headlessDeath.set(clampedSeconds > 0.0D);
    }

    /**
     * Converts the delay to ticks, halved for animals, with a floor of 1 tick whenever the delay
     * is positive. For example, 5 seconds gives 100 ticks, or 50 for an animal. For an animal,
     * 0.02 seconds becomes 0.01 × 20 = 0.2, rounds to 0 and is raised to 1.
     */
    public static int getHeadlessDeathDelayTicks(boolean animal) {
        double seconds = getHeadlessDeathDelaySeconds();
        if (seconds <= 0.0D) return 0;

        double effectiveSeconds = animal ? seconds * 0.5D : seconds;
        return Math.max(1, (int) Math.round(effectiveSeconds * 20.0D));
    }

    /**
     * Returns the chance from the first matching projectileList entry. It returns empty when
     * nothing matches or every matching entry has an unusable number. Keys compare
     * case-insensitively with the registry id and the simple class name, but the full class name
     * must match exactly. For example, "minecraft:arrow=33" gives 33 for an entity whose type key
     * is minecraft:arrow.
     */
    public static OptionalInt getProjectileChance(Entity projectile) {
        // Stays empty when the type has no registry key. Because a parsed key is never empty, only
        // class-name keys can match in that case.
        String typeId = "";
        if (BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()) != null) {
            typeId = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()));
        }

        // Entries are "key=chance"; the key may be a registry id, a full class name or a simple class name.
        for (String entry : COMMON.projectileList.get()) {
            String trimmed = entry.trim();
            // Splits on the last '=', so a key may itself contain '='. The check skips entries
            // with nothing before or after it, such as "=50" or "minecraft:arrow=".
            int separator = trimmed.lastIndexOf('=');
            if (separator <= 0 || separator >= trimmed.length() - 1) continue;

            String key = trimmed.substring(0, separator).trim();
            OptionalInt chance = parseChance(trimmed.substring(separator + 1).trim());
            if (!chance.isEmpty() && (key.equalsIgnoreCase(typeId)
                    || key.equals(projectile.getClass().getName())
                    || key.equalsIgnoreCase(projectile.getClass().getSimpleName()))) {
                return chance;
            }
        }
        return OptionalInt.empty();
    }

    /**
     * Clamps the number to 0..100, so "150" gives 100. Text such as "33.5" or "high" gives empty,
     * and getProjectileChance then moves on to the next entry.
     */
    private static OptionalInt parseChance(String value) {
        try {
            return OptionalInt.of(Math.max(0, Math.min(100, Integer.parseInt(value))));
        } catch (NumberFormatException exception) {
            return OptionalInt.empty();
        }
    }

    /**
     * Declares the gameplay settings under [gameplay]. The order of the define calls is the order
     * in which they are written to the file.
     */
    public static final class Common {
        public final BooleanValue headlessDeath;
        public final BooleanValue toolEffect;
        public final IntValue gibChance;
        public final BooleanValue allowProjectileGibbing;
        public final BooleanValue playerGibs;

        public final BooleanValue enableArmAmputation;
        public final BooleanValue enableHeadAmputation;
        public final BooleanValue enableLegAmputation;
        public final BooleanValue enableAnimalDecapitation;

        public final DoubleValue headlessDeathDelaySeconds;
        public final IntValue gibTime;
        public final IntValue gibGroundTime;

        public final ConfigValue<List<? extends String>> mobBlacklist;
        public final ConfigValue<List<? extends String>> projectileList;

        private Common(Builder builder) {
            builder.push("gameplay");

            headlessDeath = builder
                    .comment("If true, mobs that lose their head die after the original 40-99 tick delay (about 2-5 seconds).")
                    .define("headlessDeath", DEFAULT_HEADLESS_DEATH);

            toolEffect = builder
                    .comment("Use the original tool-based detach chances for melee and the original 33% fallback for projectiles.")
                    .define("toolEffect", DEFAULT_TOOL_EFFECT);

            // The 0..100 range is enforced by IntValue.set, including for values read from the
            // file.
            gibChance = builder
                    .comment("Fallback detachment chance when toolEffect is disabled or no projectile override is present.")
                    .defineInRange("gibChance", DEFAULT_GIB_CHANCE, 0, 100);

            allowProjectileGibbing = builder
                    .comment("Allow arrows and other projectiles to detach limbs.")
                    .define("allowProjectileGibbing", DEFAULT_ALLOW_PROJECTILE_GIBBING);

            playerGibs = builder
                    .comment("Allow players to be dismembered. Off by default because arm amputation clears the held item in that hand.")
                    .define("playerGibs", DEFAULT_PLAYER_GIBS);

            enableArmAmputation = builder
                    .comment("Enable arm amputation.")
                    .define("enableArmAmputation", DEFAULT_ENABLE_ARM_AMPUTATION);

            enableHeadAmputation = builder
                    .comment("Enable head amputation.")
                    .define("enableHeadAmputation", DEFAULT_ENABLE_HEAD_AMPUTATION);

            enableLegAmputation = builder
                    .comment("Enable leg amputation.")
                    .define("enableLegAmputation", DEFAULT_ENABLE_LEG_AMPUTATION);

            enableAnimalDecapitation = builder
                    .comment("Enable head-only decapitation for supported vanilla animals.")
                    .define("enableAnimalDecapitation", DEFAULT_ENABLE_ANIMAL_DECAPITATION);

            headlessDeathDelaySeconds = builder
                    .comment("Delayed death after decapitation in seconds. Set to 0 to disable. Animals use half this value.")
                    .defineInRange("headlessDeathDelaySeconds", DEFAULT_HEADLESS_DEATH_DELAY_SECONDS, 0.0D, MAX_HEADLESS_DEATH_DELAY_SECONDS);

            // gibTime and gibGroundTime both clamp to 0..20000 ticks on every set and parse.
            gibTime = builder
                    .comment("Lifetime in ticks for detached gibs. Used by the server to despawn gib entities.")
                    .defineInRange("gibTime", DEFAULT_GIB_TIME, 0, 20000);

            gibGroundTime = builder
                    .comment("Time in ticks that a gib can remain on the ground before fading/despawning.")
                    .defineInRange("gibGroundTime", DEFAULT_GIB_GROUND_TIME, 0, 20000);

            // Only the last path element becomes the key, so this setting is stored as
            // gameplay.mobBlacklist.
            mobBlacklist = builder
                    .comment("Entity type IDs that cannot be amputated. MUST be quoted strings. Example: [\"minecraft:zombie\", \"minecraft:skeleton\"]. Edits reload automatically while the game is running.")
                    .defineListAllowEmpty(List.of("mobBlacklist"), List::of,
                            entry -> entry instanceof String || entry instanceof Identifier);

            // Entries keep their raw text; getProjectileChance splits the key and chance on every
            // call.
            projectileList = builder
                    .comment("Optional per-projectile chances, for example minecraft:arrow=33 or net.minecraft.world.entity.projectile.ThrownTrident=100.")
                    .defineList("projectileList", List.of(), entry -> entry instanceof String);

            builder.pop();
        }
    }

    /**
     * Declares the client display settings under [client], kept in a file separate from the common
     * settings.
     */
    public static final class Client {
        public final BooleanValue blood;
        public final IntValue bloodCount;
        public final BooleanValue bloodSplurt;
        public final BooleanValue infiniteBloodParticles;
        public final BooleanValue greenBlood;
        public final BooleanValue showPlayerGibs;

        private Client(Builder builder) {
            builder.push("client");

            blood = builder
                    .comment("Render blood particles on dismemberment.")
                    .define("blood", DEFAULT_BLOOD);

            // A file value outside 1..1000 is clamped rather than rejected.
            bloodCount = builder
                    .comment("Amount of particles per blood burst.")
                    .defineInRange("bloodCount", DEFAULT_BLOOD_COUNT, 1, 1000);

            bloodSplurt = builder
                    .comment("Spawn occasional extra blood spurts from the wound while the mob is still alive.")
                    .define("bloodSplurt", DEFAULT_BLOOD_SPLURT);

            infiniteBloodParticles = builder
                    .comment("Keeps blood particles spawning indefinitely. May reduce FPS.")
                    .define("infiniteBloodParticles", DEFAULT_INFINITE_BLOOD_PARTICLES);

            greenBlood = builder
                    .comment("Use green blood for non-player mobs.")
                    .define("greenBlood", DEFAULT_GREEN_BLOOD);

            showPlayerGibs = builder
                    .comment("Render detached limbs for other players when the server allows it.")
                    .define("showPlayerGibs", DEFAULT_SHOW_PLAYER_GIBS);

            builder.pop();
        }
    }

    /**
     * Mutable holder for one setting. parse chooses how to read raw TOML text from the runtime
     * type of the current value, so a value must hold its default before the first parse. toToml
     * writes the value back in a form readToml can read.
     */
    public static class ConfigValue<T> {
        protected T value;

        private ConfigValue(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public void clearCache() {
        }

        /**
         * Boolean.valueOf gives true only for "true" in any letter case, so any other text reads
         * as false instead of failing.
         */
        void parse(String raw) {
            String trimmed = raw.trim();
            if (value instanceof Boolean) {
                value = (T) Boolean.valueOf(trimmed);
            } else if (value instanceof List) {
                value = (T) parseStringList(trimmed);
            } else {
                // Any other type keeps the raw trimmed text, including any quotes.
                value = (T) trimmed;
            }
        }

        /**
         * Strings and list entries are quoted, with inner double quotes escaped by a backslash.
         * Booleans and numbers use String.valueOf, so a list of a and b is written as ["a", "b"].
         */
        String toToml() {
            if (value instanceof String string) {
                return "\"" + string.replace("\"", "\\\"") + "\"";
            }

            if (value instanceof List<?> list) {
                StringBuilder builder = new StringBuilder("[");
                boolean first = true;
                for (Object entry : list) {
                    if (!first) builder.append(", ");
                    first = false;
                    // Every entry is quoted, matching the quoted form that parseStringList splits
                    // on.
                    builder.append("\"").append(String.valueOf(entry).replace("\"", "\\\"")).append("\"");
                }
                builder.append("]");
                return builder.toString();
            }

            return String.valueOf(value);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(boolean value) {
            super(value);
        }
    }

    /**
     * Clamps on every set, so values from the file and from code both stay within min..max.
     */
    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(int value, int min, int max) {
            super(value);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer value) {
            super.set(Mth.clamp(value, min, max));
        }

        /**
         * Integer.parseInt throws on text like "5.0". ConfigSpec.load catches that and keeps the
         * previous value.
         */
        @Override
        void parse(String raw) {
            set(Integer.parseInt(raw.trim()));
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        private DoubleValue(double value, double min, double max) {
            super(value);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double value) {
            super.set(Mth.clamp(value, min, max));
        }

        /**
         * Double.parseDouble accepts forms such as "5" or "2.5". A parse failure is caught by
         * ConfigSpec.load, and the current value stays.
         */
        @Override
        void parse(String raw) {
            set(Double.parseDouble(raw.trim()));
        }
    }

    /**
     * Collects SpecEntry records in definition order. push and comment set state that the next
     * define uses: the pending comment is used once and then reset, while the section stays until
     * pop.
     */
    private static final class Builder {
        private final Path path;
        private final List<SpecEntry> entries = new ArrayList<>();
        private String section = "";
        private String pendingComment = "";

        private Builder(Path path) {
            this.path = path;
        }

        private Builder push(String section) {
            this.section = section;
            return this;
        }

        private Builder pop() {
            this.section = "";
            return this;
        }

        private Builder comment(String comment) {
            this.pendingComment = comment;
            return this;
        }

        private BooleanValue define(String key, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            add(key, value);
            return value;
        }

        private IntValue defineInRange(String key, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, min, max);
            add(key, value);
            return value;
        }

        private DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(defaultValue, min, max);
            add(key, value);
            return value;
        }

        private ConfigValue<List<? extends String>> defineList(String key, List<? extends String> defaultValue,
                                                               Predicate<Object> validator) {
            ConfigValue<List<? extends String>> value = new ConfigValue<>(new ArrayList<>(defaultValue));
            add(key, value);
            return value;
        }

        /**
         * Uses only the last element of the path as the key; the section comes from the preceding
         * push.
         */
        private ConfigValue<List<? extends String>> defineListAllowEmpty(List<String> path,
                                                                           Supplier<List<? extends String>> defaultSupplier,
                                                                           Predicate<Object> validator) {
            return defineList(path.get(path.size() - 1), defaultSupplier.get(), validator);
        }

        /**
         * Clearing pendingComment keeps one comment from also attaching to the following setting.
         */
        private void add(String key, ConfigValue<?> value) {
            entries.add(new SpecEntry(section, key, pendingComment, value));
            pendingComment = "";
        }

        /**
         * Copies the entries, so defines made after build do not reach the spec.
         */
        private ConfigSpec build() {
            return new ConfigSpec(path, List.copyOf(entries));
        }
    }

    /**
     * Owns the file for one group of entries, plus the loaded flag that the reload and blacklist
     * logic checks before doing anything.
     */
    public static final class ConfigSpec {
        final Path path;
        private final List<SpecEntry> entries;
        private boolean loaded;

        private ConfigSpec(Path path, List<SpecEntry> entries) {
            this.path = path;
            this.entries = entries;
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Rewrites the whole file from the current values. It writes each comment line prefixed
         * with "# ", followed by key = value. The spec is marked loaded only when writing
         * succeeds; an IO failure is logged and the flag is left unchanged.
         */
        public void save() {
            try {
                Files.createDirectories(path.getParent());
                try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    String currentSection = null;
                    for (SpecEntry entry : entries) {
                        // A null current section forces a header before the first entry. Each
                        // later section change writes a blank line and then a new header.
                        if (currentSection == null || !currentSection.equals(entry.section)) {
                            if (currentSection != null) writer.newLine();
                            writer.write("[" + entry.section + "]");
                            writer.newLine();
                            currentSection = entry.section;
                        }

                        if (entry.comment != null && !entry.comment.isBlank()) {
                            // The split limit of -1 keeps trailing empty lines, and each one is
                            // written as a bare "# ".
                            for (String line : entry.comment.split("\n", -1)) {
                                writer.write("# " + line);
                                writer.newLine();
                            }
                        }
                        writer.write(entry.key + " = " + entry.current.toToml());
                        writer.newLine();
                    }
                }
                loaded = true;
            } catch (IOException exception) {
                LOGGER.warn("Failed to save {}", path, exception);
            }
        }

        /**
         * A missing file is created from the defaults. An existing file is only read, so keys
         * absent from it keep their defaults and are not added to it.
         */
        private void loadOrCreate() {
            if (!Files.exists(path)) {
                save();
                return;
            }
            load();
        }

        /**
         * Looks up each entry as section.key in the parsed map. Absent keys keep their current
         * values, and a bad value is logged and skipped without stopping the others.
         */
        private void load() {
            try {
                Map<String, String> values = readToml(path);
                for (SpecEntry entry : entries) {
                    String raw = values.get(entry.section + "." + entry.key);
                    try {
                        if (raw != null) entry.current.parse(raw);
                    } catch (RuntimeException exception) {
                        LOGGER.warn("Ignoring invalid value '{}' for {} in {}", raw, entry.key, path);
                    }
                }
                loaded = true;
            } catch (IOException | RuntimeException exception) {
                LOGGER.warn("Failed to load {}", path, exception);
                // The spec is marked loaded even on failure, so reload polling and blacklist
                // lookups stay active with whatever values were kept.
                loaded = true;
            }
        }
    }

    /**
     * One setting's place in the file: its section, key, comment, and the live value object shared
     * with Common or Client.
     */
    private static final class SpecEntry {
        private final String section;
        private final String key;
        private final String comment;
        private final ConfigValue<?> current;

        private SpecEntry(String section, String key, String comment, ConfigValue<?> current) {
            this.section = section;
            this.key = key;
            this.comment = comment;
            this.current = current;
        }
    }

    /**
     * Line-based reader that maps "section.key" to the raw value text. It skips blank lines and
     * lines starting with '#', treats [name] lines as section headers, and splits other lines on
     * the first '='. For example, [gameplay] followed by gibChance = 50 stores
     * "gameplay.gibChance" → "50".
     */
    private static Map<String, String> readToml(Path path) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String section = "";
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;

                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    section = trimmed.substring(1, trimmed.length() - 1).trim();
                    continue;
                }

                int separator = trimmed.indexOf('=');
                // Lines without '=', or with nothing before it, are ignored.
                if (separator <= 0) continue;

                String key = trimmed.substring(0, separator).trim();
                String value = trimmed.substring(separator + 1).trim();
                // A value that opens with '[' but does not close pulls in following non-comment
                // lines until the value ends with ']' or the file ends. For example, mobBlacklist
                // = [ followed by "minecraft:zombie", and then ] becomes [ "minecraft:zombie", ].
                while (value.startsWith("[") && !value.endsWith("]") && (line = reader.readLine()) != null) {
                    if (!line.trim().startsWith("#")) value += " " + line.trim();
                }
                // A repeated key overwrites the earlier value.
                values.put(section + "." + key, value);
            }
        }
        return values;
    }

    /**
     * Splits the text inside the brackets on commas outside double quotes, dropping the quote
     * characters and empty pieces. For example, ["minecraft:zombie", "a,b", ] gives
     * minecraft:zombie and a,b. Unquoted pieces are kept after trimming.
     */
    private static List<String> parseStringList(String raw) {
        String trimmed = raw.trim();
        if (trimmed.equals("[]") || trimmed.isEmpty()) return new ArrayList<>();
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty()) return new ArrayList<>();

        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < trimmed.length(); i++) {
            char character = trimmed.charAt(i);
            if (character == '"') {
                inQuotes = !inQuotes;
            } else if (character == ',' && !inQuotes) {
                String entry = current.toString().trim();
                if (!entry.isEmpty()) result.add(entry);
                current.setLength(0);
            } else {
                current.append(character);
            }
        }
        String entry = current.toString().trim();
        if (!entry.isEmpty()) result.add(entry);
        return result;
    }
}
