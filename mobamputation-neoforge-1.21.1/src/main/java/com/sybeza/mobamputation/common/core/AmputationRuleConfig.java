/*
 * Decides, for each held item stack, whether amputation is unrestricted, blocked, or limited to a
 * percentage chance, using rules read from a JSON file in the config directory. The file is loaded
 * lazily on the first resolveChance call or by reload. It is written with default contents when
 * missing, and replaced by defaults when it cannot be read or parsed. Parsing stores raw strings,
 * then sanitized turns the mode and item entries into a parsed mode and compiled rules that
 * resolveChance scans in file order. The active rules object and the loaded flag are shared static
 * state, written only inside synchronized load.
 */
package com.sybeza.mobamputation.common.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class AmputationRuleConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Resolves to the mobamputation folder inside the config directory; load creates that folder
     * if needed.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("mobamputation").resolve("amputation_rules.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private enum Mode {
        WHITELIST,
        BLACKLIST;

        /**
         * Null or any value other than "whitelist", ignoring case, yields BLACKLIST, so
         * "white-list" also falls back to BLACKLIST.
         */
        private static Mode parse(@Nullable String raw) {
            if (raw == null) {
                return BLACKLIST;
            }
            return "whitelist".equalsIgnoreCase(raw) ? WHITELIST : BLACKLIST;
        }
    }

    /**
     * Volatile so a thread calling resolveChance sees the whole RulesFile swapped in by load;
     * starts as defaults, which allow any item.
     */
    private static volatile RulesFile rules = RulesFile.defaults();
    /**
     * Set true after every load attempt, including failed ones, so a broken file is not re-read on
     * each call; only reload clears it.
     */
    private static volatile boolean loaded;

    private AmputationRuleConfig() {
    }

    /**
     * Unsynchronized fast check; load repeats the check under the lock, so concurrent first
     * callers read the file once.
     */
    public static void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /**
     * Clearing the flag first makes load re-read the file instead of returning early.
     */
    public static synchronized void reload() {
        loaded = false;
        load();
    }

    /**
     * Resolve the amputation chance for this item according to the configured amputation
     * rules. An empty result means the rules place no restriction on this item.
     */
    public static OptionalInt resolveChance(ItemStack stack) {
        ensureLoaded();
        // allowAnyItem short-circuits both modes and defaults to true, so the items list only
        // takes effect once the file sets it to false.
        if (stack.isEmpty() || rules.allowAnyItem) {
            return OptionalInt.empty();
        }
        // Whitelist yields a chance for every item, 0 when unmatched; blacklist yields 0 for
        // matched items and no restriction otherwise.
        return switch (rules.mode()) {
            case WHITELIST -> resolveWhitelistChance(stack);
            case BLACKLIST -> matchesAny(stack) ? OptionalInt.of(0) : OptionalInt.empty();
        };
    }

    /**
     * The first matching rule wins: with one sword's id rule at 0.25 listed before a tag rule for
     * all swords at 1.0, that sword gets 25 and other swords 100.
     */
    private static OptionalInt resolveWhitelistChance(ItemStack stack) {
        for (CompiledRule rule : rules.compiledRules) {
            if (rule.matches(stack)) {
                return OptionalInt.of(rule.chancePercent());
            }
        }
        // Items absent from a whitelist can never be amputated with.
        return OptionalInt.of(0);
    }

    /**
     * Blacklist ignores each rule's chance; any match means 0.
     */
    private static boolean matchesAny(ItemStack stack) {
        for (CompiledRule rule : rules.compiledRules) {
            if (rule.matches(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing file is created with defaults; an empty file, where Gson returns null, or a JSON
     * or IO failure falls back to defaults, the failures with a warning.
     */
    private static synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                writeDefaults();
                rules = RulesFile.defaults();
                loaded = true;
                return;
            }
            try (var reader = Files.newBufferedReader(CONFIG_PATH)) {
                RulesFile parsed = GSON.fromJson(reader, RulesFile.class);
                rules = parsed == null ? RulesFile.defaults() : parsed.sanitized();
            }
        } catch (JsonParseException | IOException exception) {
            LOGGER.warn("Failed to load amputation rules from {}. Falling back to defaults.", CONFIG_PATH, exception);
            rules = RulesFile.defaults();
        }
        loaded = true;
    }

    /**
     * Writes mode "blacklist", allowAnyItem true and an empty items list; Gson skips the transient
     * fields.
     */
    private static void writeDefaults() throws IOException {
        try (var writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(RulesFile.defaults(), writer);
        }
    }

    /**
     * compileRules sets exactly one of itemId or itemTag; chancePercent is already clamped to
     * 0–100.
     */
    private record CompiledRule(@Nullable ResourceLocation itemId, @Nullable TagKey<Item> itemTag, int chancePercent) {
        private boolean matches(ItemStack stack) {
            if (itemId != null) {
                // Compares only the item's registry key, so stack count and components play no
                // part.
                return itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
            return itemTag != null && stack.is(itemTag);
        }
    }

    /**
     * Mirrors the JSON layout; the non-transient fields come from the file and the transient ones
     * are derived by sanitized.
     */
    private static final class RulesFile {
        private String mode = "blacklist";
        private boolean allowAnyItem = true;
        private List<RuleEntry> items = new ArrayList<>();

        private transient Mode parsedMode = Mode.BLACKLIST;
        private transient List<CompiledRule> compiledRules = List.of();

        private static RulesFile defaults() {
            RulesFile defaults = new RulesFile();
            defaults.parsedMode = Mode.BLACKLIST;
            defaults.compiledRules = List.of();
            return defaults;
        }

        /**
         * Mutates and returns this instance; without it a parsed file keeps an empty
         * compiledRules.
         */
        private RulesFile sanitized() {
            this.parsedMode = Mode.parse(this.mode);
            this.compiledRules = compileRules(this.items);
            return this;
        }

        private static List<CompiledRule> compileRules(@Nullable List<RuleEntry> entries) {
            if (entries == null || entries.isEmpty()) {
                return List.of();
            }

            List<CompiledRule> compiled = new ArrayList<>();
            for (RuleEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                // Chance is a fraction: 0.5 gives 50, 1.5 clamps to 100, -0.2 clamps to 0, and an
                // omitted chance keeps the field default 1.0, so 100.
                int chancePercent = Mth.clamp((int) Math.round(entry.chance * 100.0D), 0, 100);
                // An id takes precedence: an entry with both compiles only the id rule, and an
                // unparsable id drops the entry even when its tag is valid.
                if (entry.id != null && !entry.id.isBlank()) {
                    ResourceLocation itemId = ResourceLocation.tryParse(entry.id.trim());
                    if (itemId != null) {
                        compiled.add(new CompiledRule(itemId, null, chancePercent));
                    } else {
                        LOGGER.warn("Ignoring invalid amputation rule item id '{}'", entry.id);
                    }
                    continue;
                }
                if (entry.tag != null && !entry.tag.isBlank()) {
                    // A leading "#" is optional, so "#minecraft:swords" and "minecraft:swords"
                    // name the same tag; unlike ids, tags are not trimmed.
                    String normalizedTag = entry.tag.startsWith("#") ? entry.tag.substring(1) : entry.tag;
                    ResourceLocation tagId = ResourceLocation.tryParse(normalizedTag);
                    if (tagId != null) {
                        compiled.add(new CompiledRule(null, TagKey.create(Registries.ITEM, tagId), chancePercent));
                    } else {
                        LOGGER.warn("Ignoring invalid amputation rule item tag '{}'", entry.tag);
                    }
                }
            }
            // Returns an unmodifiable list; entries with neither id nor tag are dropped without a
            // warning.
            return List.copyOf(compiled);
        }

        /**
         * Falls back to parsing the raw string when parsedMode is null.
         */
        private Mode mode() {
            return this.parsedMode == null ? Mode.parse(this.mode) : this.parsedMode;
        }
    }

    private static final class RuleEntry {
        private String id;
        private String tag;
        /**
         * Read from the JSON key "chance" as a 0–1 fraction.
         */
        @SerializedName("chance")
        private double chance = 1.0D;
    }
}
