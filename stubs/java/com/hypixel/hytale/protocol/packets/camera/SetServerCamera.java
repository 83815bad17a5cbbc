// Stand-in for the game server's API (not the real server): sets the client's camera view.
package com.hypixel.hytale.protocol.packets.camera;

import com.hypixel.hytale.protocol.ClientCameraView;
import com.hypixel.hytale.protocol.Packet;

public record SetServerCamera(ClientCameraView clientCameraView, boolean isLocked, Object cameraSettings) implements Packet {
}
