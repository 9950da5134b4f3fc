// Stand-in for Minecraft Transport Simulator's JSONParser: only the members this project uses.
package minecrafttransportsimulator.packloading;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import minecrafttransportsimulator.jsondefs.AJSONItem;

public final class JSONParser {
    private static final Gson GSON = new Gson();

    private JSONParser() {
    }

    public static <T> T parseStream(InputStream stream, Class<T> definitionClass, String packID, String systemName) {
        T definition = GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), definitionClass);
        if (definition instanceof AJSONItem item) {
            item.packID = packID;
            item.systemName = systemName;
        }
        return definition;
    }
}
