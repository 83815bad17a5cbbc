/*
 * Shows a reviver's revive bar and percentage, both drawn from one cached whole-number percent.
 * prime sets the percent before the first build, and build appends Hud/Reviver.ui and writes it.
 * set sends a partial update only when the rounded percent changes.
 */
package esq.imdowned.hud;

import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import javax.annotation.Nonnull;

public final class ReviverPlayerHud extends CustomUIHud {

    public static final String HUD_KEY = "ImDowned_Reviver_HUD";
    private static final String HUD_UI = "Hud/Reviver.ui";

    private int displayedPercent;

    public ReviverPlayerHud(@Nonnull PlayerRef playerRef) {
        super(playerRef, HUD_KEY);
    }

    public void prime(@Nonnull String downedName, float progress) {
        displayedPercent = toPercent(progress);
    }

    @Override
    protected void build(@Nonnull UICommandBuilder ui) {
        ui.append(HUD_UI);
        render(ui, true);
    }

    public void set(@Nonnull String downedName, float progress) {
        int nextPercent = toPercent(progress);
        boolean progressChanged = displayedPercent != nextPercent;

        // Skipping an unchanged percent avoids sending identical updates for small progress
        // changes; for example, 0.451 and 0.454 both round to 45.
        if (!progressChanged) {
            return;
        }

        displayedPercent = nextPercent;

        UICommandBuilder ui = new UICommandBuilder();
        render(ui, progressChanged);
        update(false, ui);
    }

    private void render(@Nonnull UICommandBuilder ui, boolean includeProgress) {
        if (includeProgress) {
            ui.set("#ReviveBar.Value", displayedPercent / 100.0f);
            ui.set("#RevivePercent.Text", displayedPercent + "%");
        }
    }

    private static int toPercent(float progress) {

        // Clamps to 0..1 before scaling, so 1.3 shows 100 and 0.456 rounds to 46.
        return Math.round(Math.clamp(progress, 0.0f, 1.0f) * 100.0f);
    }
}
