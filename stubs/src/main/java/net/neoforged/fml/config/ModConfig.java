// Stand-in for FML's config kinds (NeoForge can't run here).
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        /**
         * Only COMMON here; FML also has CLIENT and SERVER.
         */
        COMMON
    }
}
