package esq.imdowned.util;

import com.hypixel.hytale.protocol.ClientCameraView;
import com.hypixel.hytale.protocol.packets.camera.SetServerCamera;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

/**
 * Utility for overriding the player's camera perspective while downed.
 */
public final class DownedCamera {

    private DownedCamera() {}

    /**
     * Forces the player's camera into third-person view.
     *
     * @param playerRef the downed player
     */
    public static void forceThirdPerson(@Nonnull PlayerRef playerRef) {
        // This call differs from restore only in the view and the boolean flag. Keep the two calls
        // paired when changing either one.
        playerRef.getPacketHandler().writeNoCache(
            new SetServerCamera(ClientCameraView.ThirdPerson, true, null));
    }

    /**
     * Restores the player's camera back to the custom view.
     *
     * @param playerRef the previously downed player
     */
    public static void restore(@Nonnull PlayerRef playerRef) {
        // This always switches to the Custom view. The view the player had before being downed is
        // not stored or restored.
        playerRef.getPacketHandler().writeNoCache(
            new SetServerCamera(ClientCameraView.Custom, false, null));
    }
}
