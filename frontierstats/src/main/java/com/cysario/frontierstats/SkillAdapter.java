package com.cysario.frontierstats;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

// Saves a Skill as its name, so that it serves as a map key too
public class SkillAdapter implements JsonSerializer<Skill>, JsonDeserializer<Skill> {
    @Override
    public JsonElement serialize(Skill skill, Type type, JsonSerializationContext context) {
        // This stores the enum constant name, not the display name.
        return new JsonPrimitive(skill.name());
    }

    @Override
    public Skill deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // valueOf throws for any name that is not a current constant, so renaming a Skill breaks
        // reading data saved under the old name.
        return Skill.valueOf(json.getAsString());
    }
}
