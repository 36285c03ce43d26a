/*
 * Checks that starting the mod through its Fabric entry points wires everything up. That covers
 * the registry entries, the clientbound packet type, the three config files, the gib renderer, the
 * extra render layers on zombies and zombie villagers, and the blood particles. It also covers
 * listeners on seven Fabric events and the Mod Menu screen factory. The first use of TestGame runs
 * its static start-up, which empties the config folder and then calls each main and client entry
 * point, so any file found afterwards was written by that start-up. Two private fields are read by
 * reflection to see listeners and render layers.
 */
package com.sybeza.mobamputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.mobamputation.client.gui.MobAmputationConfigScreen;
import com.sybeza.mobamputation.client.particle.BloodParticle;
import com.sybeza.mobamputation.client.render.MobAmputationHumanoidArmorLayer;
import com.sybeza.mobamputation.client.render.RenderGib;
import com.sybeza.mobamputation.common.Limb;
import com.sybeza.mobamputation.common.entity.GibEntity;
import com.sybeza.mobamputation.common.init.ModEntities;
import com.sybeza.mobamputation.common.init.ModParticles;
import com.sybeza.mobamputation.common.packet.PacketDetachLimb;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void entryPointsRegisterEverything() throws Exception {
        // This reference to TestGame triggers its static start-up if no earlier test has.
        TestGame.clear();
        assertEquals(ModEntities.GIB, BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("mobamputation", "gib")));
        assertEquals(ModParticles.RED_BLOOD, BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("mobamputation", "red_blood")));
        assertEquals(ModParticles.GREEN_BLOOD, BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("mobamputation", "green_blood")));
        // The detach packet type must be registered for server-to-client play.
        assertNotNull(PayloadTypeRegistry.clientboundPlay().get(PacketDetachLimb.TYPE));
        assertTrue(Files.isRegularFile(TestGame.CONFIG_DIR.resolve("mobamputation-common.toml")));
        assertTrue(Files.isRegularFile(TestGame.CONFIG_DIR.resolve("mobamputation-client.toml")));
        assertTrue(Files.isRegularFile(TestGame.CONFIG_DIR.resolve("mobamputation/amputation_rules.json")));

        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.0D, 0.0D);
        // The gib is constructed but never added to the level; only the renderer the dispatcher
        // maps it to is checked.
        GibEntity gib = new GibEntity(TestGame.LEVEL, zombie, Limb.HEAD);
        assertInstanceOf(RenderGib.class, TestGame.CLIENT.getEntityRenderDispatcher().getRenderer(gib));
        assertTrue(layers(zombie).stream().anyMatch(MobAmputationHumanoidArmorLayer.class::isInstance));
        // This layer is matched by its simple class name, since the class itself is not referenced
        // here.
        assertTrue(layers(TestGame.spawn(EntityTypes.ZOMBIE_VILLAGER, 3.0D, 0.0D)).stream()
                .anyMatch(layer -> layer.getClass().getSimpleName().equals("MobAmputationZombieVillagerProfessionLayer")));
        // Both blood particle types, created through the particle engine, must produce
        // BloodParticle instances.
        assertInstanceOf(BloodParticle.class, TestGame.CLIENT.particleEngine.createParticle(ModParticles.RED_BLOOD, 0, 1, 0, 0, 0, 0));
        assertInstanceOf(BloodParticle.class, TestGame.CLIENT.particleEngine.createParticle(ModParticles.GREEN_BLOOD, 0, 1, 0, 0, 0, 0));
        // Each of these events must hold at least one listener from the mod's package.
        for (Event<?> event : List.of(ServerTickEvents.END_SERVER_TICK, ServerLifecycleEvents.SERVER_STOPPING, EntityTrackingEvents.START_TRACKING,
                ClientTickEvents.START_CLIENT_TICK, ClientTickEvents.END_CLIENT_TICK, ClientPlayConnectionEvents.DISCONNECT,
                LivingEntityRenderLayerRegistrationCallback.EVENT)) {
            assertTrue(modListens(event));
        }
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        // The factory is called with null as the parent screen.
        assertInstanceOf(MobAmputationConfigScreen.class, modMenu.getModConfigScreenFactory().create(null));
    }

    // Whether one of the event's listeners is the mod's.
    private static boolean modListens(Event<?> event) throws Exception {
        // Reads the private listeners list of Fabric's Event by reflection. A listener counts as
        // the mod's when its class name, lambda classes included, starts with the mod's package.
        Field listeners = Event.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(event)).stream().anyMatch(listener -> listener.getClass().getName().startsWith("com.sybeza.mobamputation."));
    }

    /**
     * Reads the private layers list of the entity's renderer, which must be a LivingEntityRenderer
     * or the field read throws.
     */
    private static List<?> layers(net.minecraft.world.entity.Entity entity) throws Exception {
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        return (List<?>) layers.get(TestGame.CLIENT.getEntityRenderDispatcher().getRenderer(entity));
    }
}
