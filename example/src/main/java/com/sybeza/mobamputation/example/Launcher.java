/*
 * Runs the mod's Fabric entry points by hand, then has Steve strike a zombie with an iron sword up
 * to three times and prints the results: health after each strike, nearby gib entities, packets
 * the client got, zombie model parts no longer drawn and config files written. zombieParts reads
 * the zombie's drawn parts from one frame, so a frame taken before the strikes can be compared
 * with one taken after.
 */
package com.sybeza.mobamputation.example;

import com.sybeza.mobamputation.common.entity.GibEntity;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Does the launcher's part (Fabric reads fabric.mod.json and runs its entry points), then plays one scene in the stand-in game.
public final class Launcher {
    private Launcher() {
    }

    /**
     * Picks the first submission whose texture path ends in zombie.png, skipping submissions
     * without a render type; a frame that lacks one makes orElseThrow throw
     * NoSuchElementException.
     */
    private static List<String> zombieParts(SubmitNodeCollector frame) {
        return frame.submissions().stream().filter(s -> s.renderType() != null && s.renderType().texture().getPath().endsWith("zombie.png"))
                .findFirst().orElseThrow().parts();
    }

    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // get(0) fails when no modmenu entry point is declared; the factory gets a null parent
        // screen and is used only to read the title.
        System.out.println("Mod Menu config screen: " + loader.getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(null).getTitle().getString());

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        Zombie zombie = EntityTypes.ZOMBIE.create(level);
        level.addFreshEntity(zombie);
        // Steve stands two blocks south of the zombie, facing north, aiming at its left arm.
        ServerPlayer steve = new ServerPlayer(level, "Steve");
        steve.setPos(0.45D, 0.0D, 2.0D);
        steve.setYRot(180.0F);
        // Pitch is atan2 of the eye's height above 68% of the zombie's height, over the 2-block
        // gap; with heights 1.62 and 1.95 that is atan2(0.294, 2), about 8.4 degrees down.
        steve.setXRot((float) Math.toDegrees(Math.atan2(steve.getEyeHeight() - zombie.getBbHeight() * 0.68D, 2.0D)));
        steve.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        level.addNewPlayer(steve);
        Minecraft client = Minecraft.getInstance();
        client.joinServer(steve);

        List<String> whole = zombieParts(client.renderLevel(0.0F));
        // Ends after three strikes, or as soon as Steve has received any packet.
        for (int strike = 1; strike <= 3 && steve.received.isEmpty(); strike++) {
            steve.attack(zombie);
            server.tickServer();
            client.tick();
            System.out.println("Strike " + strike + " with an iron sword: zombie health " + zombie.getHealth());
        }
        for (GibEntity gib : level.getEntitiesOfClass(GibEntity.class, zombie.getBoundingBox().inflate(4.0D), gib -> true)) {
            System.out.println("Cut off: " + gib.limb() + ", gib entity \"" + gib.getName().getString() + "\" at " + gib.position());
        }
        steve.received.forEach(payload -> System.out.println("Packet the client received: " + payload.type().id()));
        List<String> hidden = new ArrayList<>(whole);
        // What is left are the parts that stopped being drawn; removeAll drops every copy of a
        // name, so a part drawn twice before and once after is not listed.
        hidden.removeAll(zombieParts(client.renderLevel(0.0F)));
        System.out.println("Parts of the zombie's model hidden in the next frame: " + hidden);
        // A missing config directory makes Files.walk throw NoSuchFileException out of main; the
        // filter drops the directory itself.
        try (Stream<java.nio.file.Path> files = Files.walk(loader.getConfigDir())) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("Config file written: " + loader.getConfigDir().relativize(file)));
        }
    }
}
