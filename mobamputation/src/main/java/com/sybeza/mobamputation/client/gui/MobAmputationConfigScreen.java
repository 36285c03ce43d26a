/*
 * Shows a settings screen where amputation toggles, gib lifetime and the delay before a
 * decapitated mob dies can be edited. It writes them to Config only when Done is pressed. The
 * screen's fields hold pending values copied from Config when the screen is built. Toggles and
 * text boxes update those values as the user edits, and the two numeric boxes parse and clamp
 * their text through their update methods. Done normalizes both boxes, writes every pending value
 * back, saves the client and common specs and triggers the reload hooks. Reset overwrites the
 * pending values and rebuilds the widgets by calling init again. Cancel just returns to the parent
 * screen.
 */
package com.sybeza.mobamputation.client.gui;

import com.sybeza.mobamputation.common.core.AmputationRuleConfig;
import com.sybeza.mobamputation.common.core.Config;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class MobAmputationConfigScreen extends Screen {
    private static final Component TITLE = Component.translatable("mobamputation.config.title");
    private static final Component AMPUTATED_PART_LIFETIME_LABEL = Component.translatable("mobamputation.config.amputated_part_lifetime");
    private static final Component AMPUTATED_PART_LIFETIME_TOOLTIP = Component.translatable("mobamputation.config.amputated_part_lifetime.tooltip");
    private static final Component INFINITE_BLOOD_LABEL = Component.translatable("mobamputation.config.infinite_blood");
    private static final Component INFINITE_BLOOD_TOOLTIP = Component.translatable("mobamputation.config.infinite_blood.tooltip");
    private static final Component ARM_AMPUTATION_LABEL = Component.translatable("mobamputation.config.enable_arm_amputation");
    private static final Component HEAD_AMPUTATION_LABEL = Component.translatable("mobamputation.config.enable_head_amputation");
    private static final Component LEG_AMPUTATION_LABEL = Component.translatable("mobamputation.config.enable_leg_amputation");
    private static final Component ANIMAL_DECAPITATION_LABEL = Component.translatable("mobamputation.config.enable_animal_decapitation");
    private static final Component DELAYED_DEATH_AFTER_DECAPITATION_LABEL = Component.translatable("mobamputation.config.delayed_death_after_decapitation");
    private static final Component DELAYED_DEATH_AFTER_DECAPITATION_TOOLTIP = Component.translatable("mobamputation.config.delayed_death_after_decapitation.tooltip");
    private static final Component RESET_SETTINGS_LABEL = Component.translatable("mobamputation.config.reset_settings");
    private static final Component TOGGLE_ON = CommonComponents.OPTION_ON.copy().withStyle(ChatFormatting.GREEN);
    private static final Component TOGGLE_OFF = CommonComponents.OPTION_OFF.copy().withStyle(ChatFormatting.RED);

    private final Screen parent;
    /**
     * Pending values, taken from Config when the screen is constructed. They differ from the
     * stored settings until saveAndClose writes them back.
     */
    private int amputatedPartLifetimeSeconds = Config.getAmputatedPartLifetimeSeconds();
    private boolean infiniteBloodParticles = Config.CLIENT.infiniteBloodParticles.get();
    private boolean armAmputationEnabled = Config.COMMON.enableArmAmputation.get();
    private boolean headAmputationEnabled = Config.COMMON.enableHeadAmputation.get();
    private boolean legAmputationEnabled = Config.COMMON.enableLegAmputation.get();
    private boolean animalDecapitationEnabled = Config.COMMON.enableAnimalDecapitation.get();
    private double delayedDeathAfterDecapitationSeconds = Config.getHeadlessDeathDelaySeconds();

    private EditBox amputatedPartLifetimeField;
    private EditBox delayedDeathAfterDecapitationField;
    /**
     * Label positions are computed in init and read by extractRenderState, so the labels follow
     * the fields when the screen is resized or rebuilt.
     */
    private int lifetimeLabelX;
    private int lifetimeLabelY;
    private int delayedDeathLabelX;
    private int delayedDeathLabelY;

    public MobAmputationConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Clearing first lets resetSettings call init again without stacking duplicate widgets on
        // top of the old ones.
        clearWidgets();

        int centerX = this.width / 2;
        // Layout starts a quarter of the way down the screen. Rows step 24 pixels between toggles,
        // with extra gaps around the two text boxes. Each numeric label sits above its box, 12
        // pixels above the lifetime box and 14 above the delayed-death box.
        int y = this.height / 4;
        int buttonWidth = 220;
        int buttonHeight = 20;
        int left = centerX - buttonWidth / 2;
        this.lifetimeLabelX = left;
        this.lifetimeLabelY = y - 12;

        this.amputatedPartLifetimeField = new EditBox(this.font, left, y, buttonWidth, buttonHeight, AMPUTATED_PART_LIFETIME_LABEL) {
            @Override
            public void insertText(String textToWrite) {
                String currentValue = this.getValue();
                super.insertText(textToWrite);
                String newValue = this.getValue();
                if (newValue.isEmpty() || newValue.chars().allMatch(Character::isDigit)) {
                    return;
                }
                this.setValue(currentValue);
            }
        };
        this.amputatedPartLifetimeField.setValue(Integer.toString(this.amputatedPartLifetimeSeconds));
        this.amputatedPartLifetimeField.setTooltip(Tooltip.create(AMPUTATED_PART_LIFETIME_TOOLTIP));
        // Each text change re-parses the box into the pending lifetime value.
        this.amputatedPartLifetimeField.setResponder(value -> updateLifetimeFieldState());
        this.addRenderableWidget(this.amputatedPartLifetimeField);
        updateLifetimeFieldState();
        y += 28;

        this.addRenderableWidget(createToggle(left, y, buttonWidth, buttonHeight, INFINITE_BLOOD_LABEL, INFINITE_BLOOD_TOOLTIP, this.infiniteBloodParticles, value -> this.infiniteBloodParticles = value));
        y += 24;
        this.addRenderableWidget(createToggle(left, y, buttonWidth, buttonHeight, ARM_AMPUTATION_LABEL, null, this.armAmputationEnabled, value -> this.armAmputationEnabled = value));
        y += 24;
        this.addRenderableWidget(createToggle(left, y, buttonWidth, buttonHeight, HEAD_AMPUTATION_LABEL, null, this.headAmputationEnabled, value -> this.headAmputationEnabled = value));
        y += 24;
        this.addRenderableWidget(createToggle(left, y, buttonWidth, buttonHeight, LEG_AMPUTATION_LABEL, null, this.legAmputationEnabled, value -> this.legAmputationEnabled = value));
        y += 24;
        this.addRenderableWidget(createToggle(left, y, buttonWidth, buttonHeight, ANIMAL_DECAPITATION_LABEL, null, this.animalDecapitationEnabled, value -> this.animalDecapitationEnabled = value));
        y += 34;

        this.delayedDeathLabelX = left;
        this.delayedDeathLabelY = y - 14;

        this.delayedDeathAfterDecapitationField = new EditBox(this.font, left, y, buttonWidth, buttonHeight, DELAYED_DEATH_AFTER_DECAPITATION_LABEL) {
            @Override
            public void insertText(String textToWrite) {
                // Same undo-on-bad-input approach as the lifetime box, but digits with at most one
                // decimal point are allowed, so "1.5" stays and "1.5." is undone.
                String currentValue = this.getValue();
                super.insertText(textToWrite);
                if (isDecimalInput(this.getValue())) {
                    return;
                }
                this.setValue(currentValue);
            }
        };
        this.delayedDeathAfterDecapitationField.setValue(formatSeconds(this.delayedDeathAfterDecapitationSeconds));
        this.delayedDeathAfterDecapitationField.setTooltip(Tooltip.create(DELAYED_DEATH_AFTER_DECAPITATION_TOOLTIP));
        this.delayedDeathAfterDecapitationField.setResponder(value -> updateDelayedDeathFieldState());
        this.addRenderableWidget(this.delayedDeathAfterDecapitationField);
        updateDelayedDeathFieldState();

        y += 36;

        int actionButtonWidth = 68;
        // Three 68-pixel buttons start at centerX - 106, centerX - 34 and centerX + 38. That
        // leaves 4-pixel gaps and a row spanning 212 pixels centred on the screen.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> saveAndClose()).bounds(centerX - 106, y, actionButtonWidth, 20).build());
        this.addRenderableWidget(Button.builder(RESET_SETTINGS_LABEL, button -> resetSettings()).bounds(centerX - 34, y, actionButtonWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose()).bounds(centerX + 38, y, actionButtonWidth, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Background first, then title and labels, then super draws the widgets on top.
        this.extractBackground(graphics, mouseX, mouseY, partialTicks);
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
        graphics.text(this.font, AMPUTATED_PART_LIFETIME_LABEL, this.lifetimeLabelX, this.lifetimeLabelY, 0xFFFFFF, false);
        graphics.text(this.font, DELAYED_DEATH_AFTER_DECAPITATION_LABEL, this.delayedDeathLabelX, this.delayedDeathLabelY, 0xFFFFFF, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // Leaves without saving; the pending values are dropped along with the screen.
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Parses each box one last time, then rewrites its text with the normalized value. A blank box
     * keeps the last pending value, and a lifetime of "0" is written back as "1".
     */
    private void saveAndClose() {
        updateLifetimeFieldState();
        this.amputatedPartLifetimeField.setValue(Integer.toString(this.amputatedPartLifetimeSeconds));
        updateDelayedDeathFieldState();
        this.delayedDeathAfterDecapitationField.setValue(formatSeconds(this.delayedDeathAfterDecapitationSeconds));

        Config.setAmputatedPartLifetimeSeconds(this.amputatedPartLifetimeSeconds);
        Config.CLIENT.infiniteBloodParticles.set(this.infiniteBloodParticles);
        Config.COMMON.enableArmAmputation.set(this.armAmputationEnabled);
        Config.COMMON.enableHeadAmputation.set(this.headAmputationEnabled);
        Config.COMMON.enableLegAmputation.set(this.legAmputationEnabled);
        Config.COMMON.enableAnimalDecapitation.set(this.animalDecapitationEnabled);
        Config.setHeadlessDeathDelaySeconds(this.delayedDeathAfterDecapitationSeconds);
        // Both specs are saved because the client toggle belongs to CLIENT and the other settings
        // to COMMON. The two reload calls then bring the common values and the amputation rules
        // into effect.
        Config.CLIENT_SPEC.save();
        Config.COMMON_SPEC.save();
        Config.onCommonConfigReload();
        AmputationRuleConfig.reload();
        onClose();
    }

    /**
     * Toggles go back to hard-coded values and the two durations to Config's defaults. Nothing is
     * saved until Done; init then rebuilds the widgets so they show the reset values.
     */
    private void resetSettings() {
        this.amputatedPartLifetimeSeconds = Config.getDefaultAmputatedPartLifetimeSeconds();
        this.infiniteBloodParticles = false;
        this.armAmputationEnabled = true;
        this.headAmputationEnabled = true;
        this.legAmputationEnabled = true;
        this.animalDecapitationEnabled = false;
        this.delayedDeathAfterDecapitationSeconds = Config.getDefaultHeadlessDeathDelaySeconds();
        init();
    }

    private CycleButton<Boolean> createToggle(int x, int y, int width, int height, Component label, Component tooltip, boolean initialValue, Consumer<Boolean> consumer) {
        // The order TRUE, FALSE sets which state clicking cycles to next. Labels come from
        // toggleValue as a green on or a red off.
        CycleButton.Builder<Boolean> builder = CycleButton.builder(this::toggleValue, initialValue)
                .withValues(Boolean.TRUE, Boolean.FALSE);
        if (tooltip != null) {
            builder = builder.withTooltip(value -> Tooltip.create(tooltip));
        }
        // Each click hands the new value to the consumer, which only updates the pending field.
        return builder.create(x, y, width, height, label, (button, value) -> consumer.accept(value));
    }

    private Component toggleValue(boolean value) {
        return value ? TOGGLE_ON : TOGGLE_OFF;
    }

    /**
     * A blank box leaves the pending value unchanged. Otherwise the text is parsed as a double and
     * cut to int, so "007" gives 7. A digit string too long for an int, such as "99999999999",
     * casts to Integer.MAX_VALUE, so the box is rewritten to the maximum. The clamp also raises 0
     * to 1, without changing the text, and unparseable text falls back to the stored Config value.
     */
    private void updateLifetimeFieldState() {
        String value = this.amputatedPartLifetimeField.getValue();
        if (value.isBlank()) {
            this.amputatedPartLifetimeField.setTextColor(0xE0E0E0);
            return;
        }

        try {
            int parsed = (int) Double.parseDouble(value);
            if (parsed > Config.MAX_GIB_LIFETIME_SECONDS) {
                this.amputatedPartLifetimeField.setValue(Integer.toString(Config.MAX_GIB_LIFETIME_SECONDS));
                parsed = Config.MAX_GIB_LIFETIME_SECONDS;
            }
            this.amputatedPartLifetimeSeconds = Mth.clamp(parsed, 1, Config.MAX_GIB_LIFETIME_SECONDS);
        } catch (NumberFormatException ignored) {
            this.amputatedPartLifetimeSeconds = Config.getAmputatedPartLifetimeSeconds();
        }

        this.amputatedPartLifetimeField.setTextColor(0xE0E0E0);
    }

    /**
     * Same rules as the lifetime box, but the value stays a double and the lower bound is 0, so
     * "0" means no delay and "2.5" stays 2.5. Text above the maximum is rewritten to the maximum
     * via formatSeconds.
     */
    private void updateDelayedDeathFieldState() {
        String value = this.delayedDeathAfterDecapitationField.getValue();
        if (value.isBlank()) {
            this.delayedDeathAfterDecapitationField.setTextColor(0xE0E0E0);
            return;
        }

        try {
            double parsed = Double.parseDouble(value);
            if (parsed > Config.MAX_HEADLESS_DEATH_DELAY_SECONDS) {
                this.delayedDeathAfterDecapitationField.setValue(formatSeconds(Config.MAX_HEADLESS_DEATH_DELAY_SECONDS));
                parsed = Config.MAX_HEADLESS_DEATH_DELAY_SECONDS;
            }
            this.delayedDeathAfterDecapitationSeconds = Mth.clamp(parsed, 0.0D, Config.MAX_HEADLESS_DEATH_DELAY_SECONDS);
        } catch (NumberFormatException ignored) {
            this.delayedDeathAfterDecapitationSeconds = Config.getHeadlessDeathDelaySeconds();
        }

        this.delayedDeathAfterDecapitationField.setTextColor(0xE0E0E0);
    }

    /**
     * Accepts the empty string, digits, and at most one '.' anywhere. "3.", ".5" and "." pass,
     * while a sign or a second dot fails.
     */
    private boolean isDecimalInput(String value) {
        if (value.isEmpty()) {
            return true;
        }

        boolean seenDecimal = false;
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            if (character == '.') {
                if (seenDecimal) {
                    return false;
                }
                seenDecimal = true;
                continue;
            }

            if (!Character.isDigit(character)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Values within 0.000001 of a whole number print without a decimal part: 3.0 gives "3" and
     * 2.9999999 gives "3", while 2.5 gives "2.5".
     */
    private String formatSeconds(double seconds) {
        if (Math.abs(seconds - Math.rint(seconds)) < 0.000001D) {
            return Integer.toString((int) Math.rint(seconds));
        }
        return Double.toString(seconds);
    }
}
