// Stand-in for Minecraft's chat component (Minecraft can't run here): plain text; styles are not rendered.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting... formats) {
        // Styles are ignored; Minecraft applies them.
        return this;
    }

    public String getString() {
        return text;
    }
}
