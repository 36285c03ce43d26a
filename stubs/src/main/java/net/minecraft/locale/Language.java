// Stand-in for Minecraft's Language: en_us of the game and of every mod on the class path (Minecraft is not available here).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        load("minecraft");
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                load(read(url).get("id").getAsString());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private void load(String namespace) {
        URL url = ClassLoader.getSystemResource("assets/" + namespace + "/lang/en_us.json");
        if (url != null) {
            for (Map.Entry<String, JsonElement> entry : read(url).entrySet()) {
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    private static JsonObject read(URL url) {
        try (InputStream stream = url.openStream(); Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
