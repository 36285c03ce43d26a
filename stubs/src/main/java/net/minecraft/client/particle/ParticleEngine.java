// Stand-in for Minecraft's ParticleEngine: makes particles through the registered providers and ticks them (Minecraft is not available here).
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Live> particles = new ArrayList<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Only block particles have a built-in provider here; Minecraft registers providers for
        // every vanilla particle type.
        providers.put(ParticleTypes.BLOCK, TerrainParticle.provider());
    }

    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.computeIfAbsent(options.getType(), this::modProvider);
        Particle particle = provider == null ? null : provider.createParticle(options, minecraft.level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        if (particle != null) {
            // There is no cap on live particles here; Minecraft's engine keeps at most 16384 per
            // render type and drops the oldest.
            particles.add(new Live(options.getType(), particle));
        }
        return particle;
    }

    public List<Particle> getParticles(ParticleType<?> type) {
        return particles.stream().filter(live -> live.type == type).map(Live::particle).toList();
    }

    public void clearParticles() {
        particles.clear();
    }

    public void tick() {
        for (Live live : List.copyOf(particles)) {
            live.particle.tick();
        }
        particles.removeIf(live -> !live.particle.isAlive());
    }

    private @Nullable ParticleProvider<?> modProvider(ParticleType<?> type) {
        ParticleProviderRegistry.PendingParticleFactory<?> factory = ParticleProviderRegistry.getInstance().get(type);
        return factory == null ? null : factory.create(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type)));
    }

    // Reads assets/<namespace>/particles/<path>.json; each texture it names must exist under textures/particle.
    private static SpriteSet loadSprites(Identifier id) {
        String definition = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream stream = ClassLoader.getSystemResourceAsStream(definition)) {
            if (stream == null) {
                throw new IllegalStateException("Missing particle definition " + definition);
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                    Identifier name = Identifier.tryParse(texture.getAsString());
                    if (ClassLoader.getSystemResource("assets/" + name.getNamespace() + "/textures/particle/" + name.getPath() + ".png") == null) {
                        throw new IllegalStateException("Missing particle texture " + name);
                    }
                    sprites.add(new TextureAtlasSprite(name));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return random -> sprites.get(random.nextInt(sprites.size()));
    }

    private record Live(ParticleType<?> type, Particle particle) {
    }
}
