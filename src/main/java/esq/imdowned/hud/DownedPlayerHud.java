/*
 * Keeps the downed player's HUD state in cached fields and draws the screen from them. updateHud
 * turns a HudData snapshot into the bar value, bar colour, time and status texts, and the
 * surrender bar and hint. build appends Hud/Downed.ui and writes those cached values into its
 * elements, so a new snapshot reaches the screen only when build next runs. The visible flag gates
 * both methods, and HudData is an immutable carrier whose fields are set once in its constructor.
 */
package esq.imdowned.hud;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownedPlayerHud extends CustomUIHud {
    public static final String HUD_KEY = "ImDowned_Downed_HUD";

    /**
     * Per-update snapshot. timeRemaining and downDuration share one time unit, and surrenderTicks
     * uses -1 to mean no surrender is under way. The isViewer flags choose which texts updateHud
     * shows.
     */
    public static final class HudData {
        public final double timeRemaining;
        public final double downDuration;
        public final int surrenderTicks;
        public final int maxSurrenderTicks;
        public final boolean isDowned;
        public final boolean isBeingRevived;
        public final boolean isViewerReviving;
        public final boolean isViewerCarrying;
        public final boolean isViewerDowned;
        public final float reviveProgress;
        @Nullable public final String reviverName;
        @Nullable public final String downedName;

        public HudData(double timeRemaining, double downDuration, int surrenderTicks,
                       int maxSurrenderTicks, boolean isDowned, boolean isBeingRevived,
                       boolean isViewerReviving, boolean isViewerCarrying,
                       boolean isViewerDowned, float reviveProgress,
                       @Nullable String reviverName, @Nullable String downedName) {
            this.timeRemaining = timeRemaining;
            this.downDuration = downDuration;
            this.surrenderTicks = surrenderTicks;
            this.maxSurrenderTicks = maxSurrenderTicks;
            this.isDowned = isDowned;
            this.isBeingRevived = isBeingRevived;
            this.isViewerReviving = isViewerReviving;
            this.isViewerCarrying = isViewerCarrying;
            this.isViewerDowned = isViewerDowned;
            this.reviveProgress = reviveProgress;
            this.reviverName = reviverName;
            this.downedName = downedName;
        }
    }

    /**
     * When false, build emits nothing and updateHud leaves every cached field untouched.
     */
    private boolean visible = true;
    private float barValue = 0f;
    private boolean barIsReviving = false;
    /**
     * Starts at -1, but build only reads it while showSurrender is true, and by then updateHud has
     * set it within 0..1.
     */
    private float surrenderValue = -1f;
    private boolean showSurrender = false;
    private Message timeText = Message.raw("00:00");
    private Message statusText = Message.raw("");
    /**
     * While this is null, build leaves the hint element alone; the bystander path sets it back to
     * null.
     */
    private Message surrenderHintText = null;

    public DownedPlayerHud(PlayerRef playerRef) {
        super(playerRef, HUD_KEY);
    }

    @Override
    protected void build(@Nonnull UICommandBuilder ui) {
        if (!visible) return;

        ui.append("Hud/Downed.ui");

        ui.set("#DownedBar.Value", barValue);
        // Green while a revive is in progress, red while the timer counts down.
        ui.set("#DownedBar.Color", barIsReviving ? "#44aa44" : "#cc3333");

        // Surrender bar: hidden by default
        ui.set("#SurrenderBar.Value", showSurrender ? surrenderValue : 0f);

        ui.set("#TimeLeft.TextSpans", timeText);
        ui.set("#Status.TextSpans", statusText);

        if (surrenderHintText != null) {
            ui.set("#SurrenderHint.TextSpans", surrenderHintText);
        }
    }

    public void updateHud(@Nonnull HudData data) {
        // A snapshot for a player who is not downed changes nothing, so the HUD keeps its last
        // values.
        if (!visible || !data.isDowned) return;

        // Calculate progress: how much time has elapsed (0.0 to 1.0)
        double currentTime = data.downDuration - data.timeRemaining;
        // Example: a downDuration of 30 and a timeRemaining of 12 give 18 elapsed and a progress
        // of 0.6.
        float progress = (float)(currentTime / data.downDuration);
        // Clamping keeps progress within 0..1 even if timeRemaining exceeds downDuration or goes
        // negative. The check below then returns early above 0.99, leaving all fields as they
        // were; for example, 0.2 left of 30 gives about 0.993.
        progress = Math.clamp(progress, 0f, 1f);

        // Skip the update once the downed bar is already done (progress > 0.99)
        if (progress > 0.99f) return;

        // Bystander: neither downed, reviving nor carrying
        if (!data.isViewerDowned && !data.isViewerReviving && !data.isViewerCarrying) {
            // Bystander view: it prompts the player to press the crouch binding to revive the
            // named downed player, empties the bar and hides surrender. statusText keeps whatever
            // it held before.
            timeText = Message.translation("imdowned.reviver.press")
                    .param("user", data.downedName != null ? data.downedName : "?")
                    .param("key", Message.translation("client.settings.bindings.Crouch"));
            barValue = 0f;
            showSurrender = false;
            surrenderHintText = null;
            return;
        }

        boolean isReviveMode = data.isBeingRevived;

        float displayProgress;
        Message message;
        if (!isReviveMode) {
            // Time mode: bar = time remaining (1.0 → 0.0)
            displayProgress = 1f - progress;
            // Time mode shows the share of time remaining, so a progress of 0.6 draws a bar of
            // 0.4. The reviver's own view swaps in a reviver-specific string with the same time.
            message = Message.translation("imdowned.downed.time")
                .param("time", formatTime(data.timeRemaining));
            if (data.isViewerReviving) {
                message = Message.translation("imdowned.reviver.time")
                        .param("time", formatTime(data.timeRemaining));
            }
            barIsReviving = false;
        } else {
            // Revive mode: bar = revive progress (0.0 → 1.0)
            displayProgress = data.reviveProgress;
            displayProgress = Math.clamp(displayProgress, 0f, 1f);
            // A revive above 99% returns before any field changes, like the time-mode check above.
            if (displayProgress > 0.99f) return;

            message = Message.translation("imdowned.downed.reviving")
                    .param("user", data.reviverName != null ? data.reviverName : "?");
            if (data.isViewerReviving) {
                message = Message.translation("imdowned.reviver.reviving")
                        .param("user", data.downedName != null ? data.downedName : "?");
            }
            barIsReviving = true;
        }

        barValue = displayProgress;
        // On this path the time label is the raw mm:ss countdown, which replaces any prompt a
        // bystander update left there.
        timeText = Message.raw(formatTime(data.timeRemaining));
        statusText = message;

        // Surrender bar logic (tick-based, -1 = idle)
        if (data.surrenderTicks != -1) {
            showSurrender = true;
            // This is the fraction of the surrender hold completed; for example, 15 of 20 ticks
            // gives 0.75. A max of 0 or less is treated as 1, so there is no division by zero. The
            // surrendering text overrides the status chosen above.
            surrenderValue = Math.clamp(
                    (float) data.surrenderTicks
                            / (float) Math.max(data.maxSurrenderTicks, 1),
                    0f, 1f);
            statusText = Message.translation("imdowned.surrender.surrendering");
        } else {
            showSurrender = false;
            // With no surrender under way, the hint names the crouch binding that starts one.
            surrenderHintText = Message.translation("imdowned.surrender.press")
                    .param("key", Message.translation("client.settings.bindings.Crouch"));
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private static String formatTime(double seconds) {
        // Rounds to whole seconds, then splits the total into zero-padded minutes and seconds; for
        // example, 125.6 becomes 126 and then "02:06". Minutes above 99 simply print with more
        // digits.
        int total = (int) Math.round(seconds);
        int mins = total / 60;
        int secs = total % 60;
        return String.format("%02d:%02d", mins, secs);
    }
}
