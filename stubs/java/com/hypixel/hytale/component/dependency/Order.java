// Stand-in for the game server's API (not the real server).
package com.hypixel.hytale.component.dependency;

public enum Order { BEFORE, AFTER }
