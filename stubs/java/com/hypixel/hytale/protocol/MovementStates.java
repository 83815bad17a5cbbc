// Stand-in for the game server's API (not the real server): an entity's movement flags.
package com.hypixel.hytale.protocol;

public final class MovementStates {
    public boolean crouching;
    public boolean walking;
    public boolean running;
    public boolean sprinting;
    public boolean jumping;

    public void copyFrom(MovementStates other) {
        crouching = other.crouching;
        walking = other.walking;
        running = other.running;
        sprinting = other.sprinting;
        jumping = other.jumping;
    }
}
