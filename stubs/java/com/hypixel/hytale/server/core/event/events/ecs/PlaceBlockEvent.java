// Stand-in for the game server's API (not the real server): an entity is about to place a block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;

public final class PlaceBlockEvent extends CancellableEcsEvent {
}
