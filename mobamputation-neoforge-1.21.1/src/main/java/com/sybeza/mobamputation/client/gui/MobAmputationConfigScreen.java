/*
 * A settings screen that edits a working copy of config values, without touching the live config
 * until Done is pressed. The copy is read from Config when the screen is constructed, and each
 * widget writes into it as the user edits. init lays out two numeric text boxes and five on/off
 * toggles. The text boxes' responders parse and clamp their input into the copy. Done re-parses
 * both boxes, writes every value back to Config and saves both specs. Cancel returns to the parent
 * without writing, and Reset loads defaults into the copy and rebuilds the widgets by calling init
 * again.
 */
package com.sybeza.mobamputation.client.gui;

import com.sybeza.mobamputation.common.core.Config;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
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
     * These working values survive init rebuilds, for example after a resize or a reset, so
     * unsaved edits are kept until the screen closes.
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
     * Label positions are computed in init and read by render, because the two text-box labels are
     * drawn directly rather than added as widgets.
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
        // Clearing first matters because resetSettings calls init again, and without this a second
        // set of widgets would be stacked on the first.
        this.clearWidgets();

        int centerX = this.width / 2;
        // Rows step down from a quarter of the screen height. For a height of 240, the lifetime
        // box sits at y 60 with its label at 48, the toggles at 88, 112, 136, 160 and 184, the
        // delay box at 218 with its label at 204, and the buttons at 254.
        int y = this.height / 4;
        int buttonWidth = 220;
        int buttonHeight = 20;
        int left = centerX - buttonWidth / 2;

        lifetimeLabelX = left;
        lifetimeLabelY = y - 12;
        amputatedPartLifetimeField = new EditBox(font, left, y, buttonWidth, buttonHeight, AMPUTATED_PART_LIFETIME_LABEL);
        amputatedPartLifetimeField.setValue(Integer.toString(amputatedPartLifetimeSeconds));
        // Only digits can be typed, so negative or fractional lifetimes cannot be entered. An
        // empty value is allowed so the box can be cleared while editing.
        amputatedPartLifetimeField.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        amputatedPartLifetimeField.setTooltip(Tooltip.create(AMPUTATED_PART_LIFETIME_TOOLTIP));
        amputatedPartLifetimeField.setResponder(value -> this.updateLifetimeFieldState());
        this.addRenderableWidget(amputatedPartLifetimeField);
        // Run once here so the working value matches the box text as soon as the widgets are
        // built.
        this.updateLifetimeFieldState();

        y += 28;
        this.addRenderableWidget(this.createToggle(left, y, buttonWidth, buttonHeight, INFINITE_BLOOD_LABEL, INFINITE_BLOOD_TOOLTIP, infiniteBloodParticles, value -> infiniteBloodParticles = value));

        y += 24;
        this.addRenderableWidget(this.createToggle(left, y, buttonWidth, buttonHeight, ARM_AMPUTATION_LABEL, null, armAmputationEnabled, value -> armAmputationEnabled = value));

        y += 24;
        this.addRenderableWidget(this.createToggle(left, y, buttonWidth, buttonHeight, HEAD_AMPUTATION_LABEL, null, headAmputationEnabled, value -> headAmputationEnabled = value));

        y += 24;
        this.addRenderableWidget(this.createToggle(left, y, buttonWidth, buttonHeight, LEG_AMPUTATION_LABEL, null, legAmputationEnabled, value -> legAmputationEnabled = value));

        y += 24;
        this.addRenderableWidget(this.createToggle(left, y, buttonWidth, buttonHeight, ANIMAL_DECAPITATION_LABEL, null, animalDecapitationEnabled, value -> animalDecapitationEnabled = value));

        y += 34;
        delayedDeathLabelX = left;
        delayedDeathLabelY = y - 14;
        delayedDeathAfterDecapitationField = new EditBox(font, left, y, buttonWidth, buttonHeight, DELAYED_DEATH_AFTER_DECAPITATION_LABEL);
        delayedDeathAfterDecapitationField.setValue(formatSeconds(delayedDeathAfterDecapitationSeconds));
        // Accepts digits with at most one dot, so entries such as "." or "5." can be typed but
        // "-1" cannot.
        delayedDeathAfterDecapitationField.setFilter(this::isDecimalInput);
        delayedDeathAfterDecapitationField.setTooltip(Tooltip.create(DELAYED_DEATH_AFTER_DECAPITATION_TOOLTIP));
        delayedDeathAfterDecapitationField.setResponder(value -> this.updateDelayedDeathFieldState());
        this.addRenderableWidget(delayedDeathAfterDecapitationField);
        this.updateDelayedDeathFieldState();

        y += 36;
        int actionButtonWidth = 68;
        // The three buttons are 68 wide with 4-pixel gaps between them. Done spans centerX-106 to
        // centerX-38, Reset spans centerX-34 to centerX+34, and Cancel starts at centerX+38.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.saveAndClose())
                .bounds(centerX - actionButtonWidth - 38, y, actionButtonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(RESET_SETTINGS_LABEL, button -> this.resetSettings())
                .bounds(centerX - actionButtonWidth / 2, y, actionButtonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.onClose())
                .bounds(centerX + 38, y, actionButtonWidth, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the labels next, then super.render draws the widgets
        // on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, this.title, this.width / 2, 20, 0xFFFFFF);
        guiGraphics.drawString(font, AMPUTATED_PART_LIFETIME_LABEL, lifetimeLabelX, lifetimeLabelY, 0xFFFFFF, false);
        guiGraphics.drawString(font, DELAYED_DEATH_AFTER_DECAPITATION_LABEL, delayedDeathLabelX, delayedDeathLabelY, 0xFFFFFF, false);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Both Cancel and saveAndClose end here. Only saveAndClose writes Config before returning
        // to the parent screen.
        this.minecraft.setScreen(parent);
    }

    private void saveAndClose() {
        // Re-parses each box and writes the parsed value back into it before saving. A blank box
        // leaves the last valid working value in place, and that value is saved and shown again. A
        // box reading "0" saves and shows 1.
        this.updateLifetimeFieldState();
        amputatedPartLifetimeField.setValue(Integer.toString(amputatedPartLifetimeSeconds));
        this.updateDelayedDeathFieldState();
        delayedDeathAfterDecapitationField.setValue(formatSeconds(delayedDeathAfterDecapitationSeconds));

        // All seven working values are written first, then both specs are saved so the edits are
        // persisted.
        Config.setAmputatedPartLifetimeSeconds(amputatedPartLifetimeSeconds);
        Config.CLIENT.infiniteBloodParticles.set(infiniteBloodParticles);
        Config.COMMON.enableArmAmputation.set(armAmputationEnabled);
        Config.COMMON.enableHeadAmputation.set(headAmputationEnabled);
        Config.COMMON.enableLegAmputation.set(legAmputationEnabled);
        Config.COMMON.enableAnimalDecapitation.set(animalDecapitationEnabled);
        Config.setHeadlessDeathDelaySeconds(delayedDeathAfterDecapitationSeconds);
        Config.CLIENT_SPEC.save();
        Config.COMMON_SPEC.save();
        this.onClose();
    }

    /**
     * Toggle defaults are fixed here, while the two numeric defaults come from Config. Nothing is
     * persisted until Done; init only rebuilds the widgets from these values.
     */
    private void resetSettings() {
        amputatedPartLifetimeSeconds = Config.getDefaultAmputatedPartLifetimeSeconds();
        infiniteBloodParticles = false;
        armAmputationEnabled = true;
        headAmputationEnabled = true;
        legAmputationEnabled = true;
        animalDecapitationEnabled = false;
        delayedDeathAfterDecapitationSeconds = Config.getDefaultHeadlessDeathDelaySeconds();
        this.init();
    }

    /**
     * Builds an on/off toggle whose text is green ON or red OFF. A tooltip is attached only when
     * one is given. Each change passes the new value to consumer, which writes the matching
     * working field.
     */
    private CycleButton<Boolean> createToggle(int x, int y, int width, int height, Component label, Component tooltip, boolean initialValue, Consumer<Boolean> consumer) {
        CycleButton.Builder<Boolean> builder = CycleButton.builder(this::toggleValue)
                .withValues(true, false)
                .withInitialValue(initialValue);

        if (tooltip != null) {
            builder = builder.withTooltip(value -> Tooltip.create(tooltip));
        }

        return builder.create(x, y, width, height, label, (button, value) -> consumer.accept(value));
    }

    private Component toggleValue(boolean value) {
        return value ? TOGGLE_ON : TOGGLE_OFF;
    }

    /**
     * A blank box keeps the previous working value, so clearing the field does not reset anything.
     * Values above 300 are rewritten in the box so the display matches. The clamp then keeps the
     * result within 1 to 300, so "450" becomes 300 and "0" is stored as 1. Any parse failure falls
     * back to the value currently in Config.
     */
    private void updateLifetimeFieldState() {
        String value = amputatedPartLifetimeField.getValue();
        if (value.isBlank()) {
            amputatedPartLifetimeField.setTextColor(0xE0E0E0);
            return;
        }

        try {
            // The filter admits only digits, but parsing goes through Double. A very long digit
            // string becomes a large double, casts to Integer.MAX_VALUE and then lands on the 300
            // cap.
            int parsed = (int) Double.parseDouble(value);
            if (parsed > 300) {
                amputatedPartLifetimeField.setValue(Integer.toString(300));
                parsed = 300;
            }
            amputatedPartLifetimeSeconds = Mth.clamp(parsed, 1, 300);
        } catch (NumberFormatException ignored) {
            amputatedPartLifetimeSeconds = Config.getAmputatedPartLifetimeSeconds();
        }
        amputatedPartLifetimeField.setTextColor(0xE0E0E0);
    }

    /**
     * Works like the lifetime check but over 0 to 30 with fractions. "45.5" is rewritten to "30"
     * and "5." is stored as 5.0. A lone "." fails to parse and falls back to the value currently
     * in Config.
     */
    private void updateDelayedDeathFieldState() {
        String value = delayedDeathAfterDecapitationField.getValue();
        if (value.isBlank()) {
            delayedDeathAfterDecapitationField.setTextColor(0xE0E0E0);
            return;
        }

        try {
            double parsed = Double.parseDouble(value);
            if (parsed > 30.0D) {
                delayedDeathAfterDecapitationField.setValue(formatSeconds(30.0D));
                parsed = 30.0D;
            }
            delayedDeathAfterDecapitationSeconds = Mth.clamp(parsed, 0.0D, 30.0D);
        } catch (NumberFormatException ignored) {
            delayedDeathAfterDecapitationSeconds = Config.getHeadlessDeathDelaySeconds();
        }
        delayedDeathAfterDecapitationField.setTextColor(0xE0E0E0);
    }

    /**
     * Scans each character and rejects the input at a second dot or any non-digit. For example,
     * "1.2.3" fails at its second dot.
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
            } else if (!Character.isDigit(character)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values within 1e-6 of a whole number print without a fraction, so 3.0 shows as "3" while 2.5
     * shows as "2.5".
     */
    private String formatSeconds(double seconds) {
        return Math.abs(seconds - Math.rint(seconds)) < 1.0E-6D ? Integer.toString((int) Math.rint(seconds)) : Double.toString(seconds);
    }
}
