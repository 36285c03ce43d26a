/*
 * Drives the settings screen the way a player would. setUp saves both config files and opens the
 * screen from the Mod Menu entrypoint over a plain screen titled Mods. Helpers find widgets by
 * type and order, type key by key into edit boxes and press buttons by their label. The tests
 * check that Done writes both files and returns to the parent screen, that fields filter and cap
 * their input, and that Reset and Cancel do what they say.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.common.core.Config;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Mod Menu opens the config screen; the player types, flips toggles and saves or cancels.
class ConfigScreenTest {
    static final Screen MOD_LIST = new Screen(Component.literal("Mods")) {
    };

    @BeforeEach
    void setUp() {
        TestGame.resetConfig();
        Config.COMMON_SPEC.save();
        Config.CLIENT_SPEC.save();
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        TestGame.CLIENT.gui.setScreen(modMenu.getModConfigScreenFactory().create(MOD_LIST));
    }

    /**
     * Widgets are returned in the screen's child order, so the index-based lookups below depend on
     * the order in which the screen adds them.
     */
    static <T extends AbstractWidget> List<T> widgets(Class<T> type) {
        return TestGame.CLIENT.gui.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static EditBox lifetime() {
        // As the tests use them, the first edit box holds the part lifetime in seconds and the
        // second the headless death delay.
        return widgets(EditBox.class).get(0);
    }

    static EditBox delay() {
        return widgets(EditBox.class).get(1);
    }

    static void press(String label) {
        // Throws if no button has exactly this label.
        widgets(Button.class).stream().filter(button -> button.getMessage().getString().equals(label)).findFirst().orElseThrow().onPress();
    }

    // Erases the field and types the text, key by key.
    static void type(EditBox box, String text) {
        while (!box.getValue().isEmpty()) {
            // 259 is the GLFW key code for Backspace; each press deletes one character until the
            // box is empty.
            box.keyPressed(259);
        }
        text.chars().forEach(c -> box.charTyped((char) c));
    }

    static String file(String name) throws Exception {
        return Files.readString(TestGame.CONFIG_DIR.resolve(name));
    }

    @Test
    void doneSavesWhatThePlayerTypedAndFlipped() throws Exception {
        assertEquals("Mob Amputation Settings", TestGame.CLIENT.gui.screen.getTitle().getString());
        assertEquals("5", lifetime().getValue());
        type(lifetime(), "45");
        type(delay(), "2.5");
        // Cycle button 1 is arm amputation. Button 0, pressed next, turns on
        // infiniteBloodParticles in the client file.
        CycleButton<?> arms = widgets(CycleButton.class).get(1);
        assertEquals("Arm amputation: ON", arms.getMessage().getString());
        arms.onPress();
        widgets(CycleButton.class).get(0).onPress();
        // The files hold the new values as soon as Done is pressed, but Config only reflects them
        // after 20 ticks.
        press("Done");

        assertSame(MOD_LIST, TestGame.CLIENT.gui.screen);
        String common = file("mobamputation-common.toml");
        assertTrue(common.contains("\nenableArmAmputation = false\n"));
        assertTrue(common.contains("\nheadlessDeathDelaySeconds = 2.5\n"));
        // 45 seconds is saved as 900 ticks.
        assertTrue(common.contains("\ngibGroundTime = 900\n"));
        assertTrue(file("mobamputation-client.toml").contains("\ninfiniteBloodParticles = true\n"));
        TestGame.tick(20);
        assertFalse(Config.COMMON.enableArmAmputation.get());
        assertEquals(45, Config.getAmputatedPartLifetimeSeconds());
        assertEquals(50, Config.getHeadlessDeathDelayTicks(false));
        assertTrue(Config.CLIENT.infiniteBloodParticles.get());
    }

    @Test
    void fieldsRefuseWhatIsNotANumberAndCapTheirValues() throws Exception {
        type(lifetime(), "1a2");
        // Non-digits are dropped as they are typed, and the delay keeps only its first dot.
        assertEquals("12", lifetime().getValue());
        type(delay(), "1.5.2x");
        assertEquals("1.52", delay().getValue());

        type(lifetime(), "999");
        // The lifetime caps at 300 seconds, saved as 6000 ticks, and the delay caps at 30.
        assertEquals("300", lifetime().getValue());
        type(delay(), "45");
        assertEquals("30", delay().getValue());
        press("Done");
        assertTrue(file("mobamputation-common.toml").contains("\ngibGroundTime = 6000\n"));
        assertTrue(file("mobamputation-common.toml").contains("\nheadlessDeathDelaySeconds = 30.0\n"));
    }

    @Test
    void resetRestoresTheDefaultsAndCancelSavesNothing() throws Exception {
        type(lifetime(), "60");
        // Reset returns cycle button 4 to "Animal decapitation: OFF" and both fields to 5.
        widgets(CycleButton.class).get(4).onPress();
        press("Reset");
        assertEquals("5", lifetime().getValue());
        assertEquals("5", delay().getValue());
        assertEquals("Animal decapitation: OFF", widgets(CycleButton.class).get(4).getMessage().getString());

        String common = file("mobamputation-common.toml");
        type(lifetime(), "60");
        type(delay(), "0");
        widgets(CycleButton.class).get(2).onPress();
        // Cancel leaves the common file byte for byte unchanged and Config at its defaults.
        press("Cancel");
        assertSame(MOD_LIST, TestGame.CLIENT.gui.screen);
        assertEquals(common, file("mobamputation-common.toml"));
        assertEquals(5, Config.getAmputatedPartLifetimeSeconds());
        assertTrue(Config.COMMON.enableHeadAmputation.get());
    }
}
