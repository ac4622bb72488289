// Stand-in for NeoForge's ServerStartingEvent (NeoForge can't run here).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}
