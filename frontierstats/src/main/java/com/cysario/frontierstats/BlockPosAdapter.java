/*
 * Lets Gson write a BlockPos as a JSON object with integer members x, y and z and read it back, so
 * position (5, 64, 5) becomes {"x":5,"y":64,"z":5} and returns unchanged.
 */
package com.cysario.frontierstats;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.minecraft.core.BlockPos;

// Saves a BlockPos as its x, y, z
public class BlockPosAdapter implements JsonSerializer<BlockPos>, JsonDeserializer<BlockPos> {
    @Override
    public JsonElement serialize(BlockPos pos, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("x", pos.getX());
        json.addProperty("y", pos.getY());
        json.addProperty("z", pos.getZ());
        return json;
    }

    @Override
    public BlockPos deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject obj = json.getAsJsonObject();
        // A missing member makes get return null and getAsInt throw; an element that is not an
        // object fails already at getAsJsonObject.
        return new BlockPos(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
    }
}
