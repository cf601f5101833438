// Stand-in for Forge 1.12.2's ModelLoader: binds an item to its model, reading the model JSON and
// the textures it names from the classpath. A missing file is logged as an error, as the game's
// log does.
package net.minecraftforge.client.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

public class ModelLoader {
    /** Items whose model and textures were all found, by "registry name#meta". */
    public static final Map<String, ModelResourceLocation> LOADED_MODELS = new HashMap<>();

    public static void setCustomModelResourceLocation(Item item, int metadata, ModelResourceLocation model) {
        String modelPath = "assets/" + model.func_110624_b() + "/models/item/" + model.func_110623_a() + ".json";
        InputStream in = ModelLoader.class.getClassLoader().getResourceAsStream(modelPath);
        if (in == null) {
            System.out.println("[Client] ERROR: Exception loading model for variant " + model + ": " + modelPath + " not found");
            return;
        }
        JsonObject json;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            System.out.println("[Client] ERROR: Exception loading model for variant " + model + ": " + e);
            return;
        }
        if (json.has("textures")) {
            for (Map.Entry<String, JsonElement> texture : json.getAsJsonObject("textures").entrySet()) {
                ResourceLocation id = new ResourceLocation(texture.getValue().getAsString());
                String texturePath = "assets/" + id.func_110624_b() + "/textures/" + id.func_110623_a() + ".png";
                if (ModelLoader.class.getClassLoader().getResource(texturePath) == null) {
                    System.out.println("[Client] ERROR: Using missing texture, unable to load " + texturePath + " for model " + model);
                    return;
                }
            }
        }
        LOADED_MODELS.put(item.getRegistryName() + "#" + metadata, model);
    }
}
