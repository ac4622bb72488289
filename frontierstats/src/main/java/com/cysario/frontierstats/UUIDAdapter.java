package com.cysario.frontierstats;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.UUID;

// Saves a UUID as its string, so that it serves as a map key too
public class UUIDAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {
    @Override
    public JsonElement serialize(UUID uuid, Type type, JsonSerializationContext context) {
        // UUID.toString gives the canonical 8-4-4-4-12 hex form, which UUID.fromString reads back.
        return new JsonPrimitive(uuid.toString());
    }

    @Override
    public UUID deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // UUID.fromString throws IllegalArgumentException on malformed text.
        return UUID.fromString(json.getAsString());
    }
}
