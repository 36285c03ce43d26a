/*
 * Checks the item rules file on disk. After resetConfig, the default file written at start-up is
 * parsed and its fields are checked. Whitelist and broken versions are then written, and the cut
 * chance for a zombie hit with an iron sword is read back through ChanceTest.chance.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// The rules file amputation_rules.json is written with defaults, reloaded when it changes, and bad JSON falls back to the defaults.
class RulesFileTest {
    @Test
    void rulesFileIsWrittenReloadedAndFallsBackOnBadJson() throws Exception {
        TestGame.resetConfig();
        JsonObject defaults = JsonParser.parseString(Files.readString(TestGame.CONFIG_DIR.resolve("mobamputation/amputation_rules.json"))).getAsJsonObject();
        assertEquals("blacklist", defaults.get("mode").getAsString());
        assertEquals(true, defaults.get("allowAnyItem").getAsBoolean());
        assertEquals(0, defaults.getAsJsonArray("items").size());
        // Under the default rules, an iron sword gives a chance of 50.
        assertEquals(50, ChanceTest.chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));

        // writeConfig gives each edit a later modification time, so the change is seen even within
        // one clock tick. The chance of 0.15 comes back as 15.
        TestGame.writeConfig("mobamputation/amputation_rules.json", """
                {"mode": "whitelist", "allowAnyItem": false, "items": [{"id": "minecraft:iron_sword", "chance": 0.15}]}""");
        assertEquals(15, ChanceTest.chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));

        // Truncated JSON brings back the default chance of 50 rather than keeping 15.
        TestGame.writeConfig("mobamputation/amputation_rules.json", "{\"mode\": \"whitelist\", \"items\": [");
        assertEquals(50, ChanceTest.chance(EntityTypes.ZOMBIE, Items.IRON_SWORD));
    }
}
