// Stand-in for Minecraft 1.12.2's I18n: translates a key with the en_us.lang files that the
// resource domains of the registered items ship on the classpath.
package net.minecraft.util.text.translation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

public class I18n {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Set<String> LOADED_DOMAINS = new HashSet<>();

    public static String func_74838_a(String key) {
        // Unlike the game, lang files are read only for domains with a registered item, lazily on
        // the next lookup; keys of other domains come back as the key itself.
        for (ResourceLocation id : Item.field_150901_e.func_148742_b()) {
            if (LOADED_DOMAINS.add(id.func_110624_b())) {
                load(id.func_110624_b());
            }
        }
        String value = TRANSLATIONS.get(key);
        return value == null ? key : value;
    }

    private static void load(String domain) {
        InputStream in = I18n.class.getClassLoader().getResourceAsStream("assets/" + domain + "/lang/en_us.lang");
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    TRANSLATIONS.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            System.out.println("[Server] Cannot read language file of " + domain + ": " + e.getMessage());
        }
    }
}
