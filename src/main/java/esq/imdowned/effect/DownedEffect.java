/*
 * Each public method looks up the effect asset by its id and then the entity's effect controller,
 * giving up early if either is missing. apply logs a warning for each missing piece, and remove
 * returns quietly.
 */
package esq.imdowned.effect;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Applies and removes the DownedEffect entity effect through the entity's
 * {@link EffectControllerComponent}.
 */
public final class DownedEffect {

    /**
     * Key used to look up the effect in the EntityEffect asset map.
     */
    public static final String ASSET_ID = "DownedEffect";
    private static final Logger LOG = Logger.getLogger(DownedEffect.class.getName());

    private DownedEffect() {}

    public static void apply(
            @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        // Returns null when no asset is registered under ASSET_ID, for example if assets have not
        // loaded.
        EntityEffect effect = resolve();
        if (effect == null) {
            LOG.warning("DownedEffect effect not found in asset map");
            return;
        }

        EffectControllerComponent controller = store.getComponent(ref,
                EffectControllerComponent.getComponentType());
        if (controller == null) {
            LOG.warning("No EffectControllerComponent on entity; cannot apply DownedEffect");
            return;
        }

        controller.addEffect(ref, effect, store);
    }

    public static void remove(
            @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        EntityEffect effect = resolve();
        // Returns quietly with no warning, unlike apply, so removing a missing effect is a silent
        // no-op.
        if (effect == null) return;

        EffectControllerComponent controller = store.getComponent(ref,
                EffectControllerComponent.getComponentType());
        if (controller != null) {
            // The controller removes effects by their numeric asset-map index rather than by the
            // asset object, so the id is turned into that index first.
            int effectIndex = EntityEffect.getAssetMap().getIndex(effect.getId());
            controller.removeEffect(ref, effectIndex, store);
        }
    }

    private static EntityEffect resolve() {
        return EntityEffect.getAssetMap().getAsset(ASSET_ID);
    }
}
