// Stand-in for the game server's API (not the real server): the state of a running interaction.
package com.hypixel.hytale.protocol;

public final class InteractionSyncData {
    public InteractionState state = InteractionState.Finished;
}
