// Stand-in for NeoForge's ServerStoppingEvent (NeoForge can't run here).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
