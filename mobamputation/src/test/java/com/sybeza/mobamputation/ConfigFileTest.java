/*
 * Checks the two TOML config files in TestGame's config folder. It verifies the written sections,
 * comments and defaults, that edits take effect within 20 ticks, that out-of-range values are
 * clamped, and how the mob blacklist reads loose entries. setUp saves the common file first so
 * that common() can read it and the tests can patch it.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The TOML files: written with defaults and comments, read back, clamped, and reloaded while the server runs.
class ConfigFileTest {
    @BeforeEach
    void setUp() {
        TestGame.reset();
        Config.COMMON_SPEC.save();
    }

    static String common() throws Exception {
        return Files.readString(TestGame.CONFIG_DIR.resolve("mobamputation-common.toml"));
    }

    @Test
    void filesAreWrittenWithDefaultsAndEditsReloadWithinTwentyTicks() throws Exception {
        String common = common();
        assertTrue(common.startsWith("[gameplay]\n"));
        assertTrue(common.contains("# Fallback detachment chance when toolEffect is disabled or no projectile override is present.\ngibChance = 100\n"));
        assertTrue(common.contains("mobBlacklist = []\n"));
        String client = Files.readString(TestGame.CONFIG_DIR.resolve("mobamputation-client.toml"));
        assertTrue(client.contains("[client]\n# Render blood particles on dismemberment.\nblood = true\n"));

        // Edits swap the written default lines as text, so they depend on the exact form, such as
        // "gibChance = 100".
        TestGame.writeConfig("mobamputation-common.toml", common.replace("gibChance = 100", "gibChance = 42")
                .replace("playerGibs = false", "playerGibs = true")
                .replace("headlessDeathDelaySeconds = 5.0", "headlessDeathDelaySeconds = 2.5"));
        TestGame.tick(20);
        assertEquals(42, Config.COMMON.gibChance.get());
        assertTrue(Config.COMMON.playerGibs.get());
        // 2.5 seconds at 20 ticks per second is 50 ticks.
        assertEquals(50, Config.getHeadlessDeathDelayTicks(false));
    }

    @Test
    void outOfRangeValuesAreClamped() throws Exception {
        TestGame.writeConfig("mobamputation-common.toml", common().replace("gibChance = 100", "gibChance = 500")
                .replace("headlessDeathDelaySeconds = 5.0", "headlessDeathDelaySeconds = 99")
                .replace("gibGroundTime = 100", "gibGroundTime = -3"));
        TestGame.tick(20);
        // 500 clamps to 100, 99 clamps to 30 seconds, and -3 ground ticks clamp to 0.
        // gibGroundTime is in ticks (100 reads as 5 seconds), yet 0 still reads as a 1-second
        // lifetime.
        assertEquals(100, Config.COMMON.gibChance.get());
        assertEquals(30.0D, Config.getHeadlessDeathDelaySeconds());
        assertEquals(0, Config.COMMON.gibGroundTime.get());
        assertEquals(1, Config.getAmputatedPartLifetimeSeconds());
    }

    @Test
    void mobBlacklistTakesQuotedIdsAndIgnoresBadEntries() throws Exception {
        TestGame.writeConfig("mobamputation-common.toml", common()
                .replace("mobBlacklist = []", "mobBlacklist = [\"minecraft:zombie\", \"\\\"minecraft:husk\\\"\", skeleton, \"Not An Id!\", \"\"]"));
        TestGame.tick(20);
        // The stored list keeps the malformed entries, drops the empty string, shows backslashes
        // where the escaped quotes were, and accepts the bare skeleton. Matching still finds
        // zombie and skeleton, and stray is not listed.
        assertEquals(List.of("minecraft:zombie", "\\minecraft:husk\\", "skeleton", "Not An Id!"), Config.COMMON.mobBlacklist.get());
        assertTrue(Config.isMobBlacklisted(EntityTypes.ZOMBIE));
        assertTrue(Config.isMobBlacklisted(EntityTypes.SKELETON));
        assertFalse(Config.isMobBlacklisted(EntityTypes.STRAY));
        // A head cut is blocked on a zombie but not on a stray.
        assertFalse(TargetTest.headCut(EntityTypes.ZOMBIE));
        assertTrue(TargetTest.headCut(EntityTypes.STRAY));
    }
}
