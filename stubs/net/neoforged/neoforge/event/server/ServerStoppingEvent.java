// NeoForge stand-in: only the members called here.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
