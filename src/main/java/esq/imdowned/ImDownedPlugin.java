/*
 * Wires the downed-and-revive plugin into the server. setup publishes the revive service and
 * forwards its events into a second service in the esq.reviveme.api package. It also registers the
 * revive and carry interactions, the command, seven ECS component types and an inbound input
 * adapter. start then registers the ECS systems plus a disconnect handler and a ready handler.
 * Component types must exist before start registers the systems that look them up. A static
 * instance, set in the constructor, backs the static config accessor.
 */
package esq.imdowned;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import esq.imdowned.api.ReviveEventListener;
import esq.imdowned.api.ReviveService;
import esq.imdowned.api.ReviveServiceImpl;
import esq.imdowned.assets.ImDownedConfig;
import esq.imdowned.carry.CarryPlayerInteraction;
import esq.imdowned.commands.ImDownedCommand;
import esq.imdowned.component.AggressorComponent;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.DownedInteractionStateComponent;
import esq.imdowned.component.ReviveSessionComponent;
import esq.imdowned.effect.DownedEffect;
import esq.imdowned.medical.MedicalReviveInteraction;
import esq.imdowned.system.BlockRestrictionSystem;
import esq.imdowned.system.CarriedCleanupSystem;
import esq.imdowned.system.CarrySystem;
import esq.imdowned.system.CrouchReviveSystem;
import esq.imdowned.system.DownedDamageSystem;
import esq.imdowned.system.DownedDeathCleanupSystem;
import esq.imdowned.system.DownedHudSystem;
import esq.imdowned.system.DownedInputSystem;
import esq.imdowned.system.DownedInteractionSystem;
import esq.imdowned.system.DownedTickSystem;
import esq.imdowned.system.ReviveProgressSystem;
import esq.imdowned.system.ReviverHudSystem;
import esq.imdowned.system.StaminaSystem;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ImDownedPlugin extends JavaPlugin {

    /**
     * Assigned in the constructor, so getInstance returns null and getConfig throws if either is
     * used before the plugin object exists.
     */
    private static ImDownedPlugin instance;
    private ReviveServiceImpl apiImpl;
    /**
     * Bound in the constructor via withConfig with the config codec; get() supplies the current
     * values and save() writes them back.
     */
    private final Config<ImDownedConfig> config;
    private static final Logger LOG = Logger.getLogger(ImDownedPlugin.class.getName());
    /**
     * The tick, HUD and interaction systems are held in fields so the disconnect and ready
     * handlers reach the same instances that were registered with the ECS.
     */
    private DownedTickSystem downedTickSystem;
    private DownedHudSystem downedHudSystem;
    private ReviverHudSystem reviverHudSystem;

    private DownedInteractionSystem downedInteractionSystem;

    /**
     * Each type is filled in during setup and also published through the component's static
     * setter; all stay null until setup reaches them.
     */
    private ComponentType<EntityStore, DownedComponent> downedComponentType;
    private ComponentType<EntityStore, ReviveSessionComponent> reviveSessionComponentType;
    private ComponentType<EntityStore, BeingRevivedComponent> beingRevivedComponentType;
    private ComponentType<EntityStore, CarrySessionComponent> carrySessionComponentType;
    private ComponentType<EntityStore, CarriedComponent> carriedComponentType;
    private ComponentType<EntityStore, DownedInteractionStateComponent> downedInteractionStateComponentType;
    private ComponentType<EntityStore, AggressorComponent> aggressorComponentType;

    public ImDownedPlugin(@Nonnull JavaPluginInit init) {
        super(init);
        // Set before setup runs, so the static accessors work from any later lifecycle step.
        instance = this;
        this.config = this.withConfig(ImDownedConfig.CODEC);
    }

    @Override
    protected void setup() {
        super.setup();

        // Initialize service facade
        apiImpl = new ReviveServiceImpl();
        // Installs the singleton behind ReviveService.get(); other plugins see null until this
        // line has run.
        ReviveService.init(apiImpl);
        // The older package's API is served too, and its listeners hear the same events.
        esq.reviveme.api.ReviveServiceImpl legacyApiImpl = new esq.reviveme.api.ReviveServiceImpl();
        esq.reviveme.api.ReviveService.init(legacyApiImpl);
        // Added before any other listener, so on each of the four events the second service's
        // listeners run first, then those registered here later.
        apiImpl.addListener(new ReviveEventListener() {
            public void onPlayerDowned(UUID targetId, String aggressorId) { legacyApiImpl.firePlayerDowned(targetId, aggressorId); }
            public void onReviveStarted(UUID reviverId, UUID targetId, String sourceId) { legacyApiImpl.fireReviveStarted(reviverId, targetId, sourceId); }
            public void onReviveCancelled(UUID reviverId, UUID targetId, String sourceId) { legacyApiImpl.fireReviveCancelled(reviverId, targetId, sourceId); }
            public void onReviveCompleted(UUID reviverId, UUID targetId, String sourceId) { legacyApiImpl.fireReviveCompleted(reviverId, targetId, sourceId); }
        });

        // Register revive and carry interactions
        this.getCodecRegistry(Interaction.CODEC).register("ImDowned_Medical_Revive",
            MedicalReviveInteraction.class, MedicalReviveInteraction.CODEC);
        // The string ids are the keys under which the codec registry stores these two interaction
        // types.
        this.getCodecRegistry(Interaction.CODEC).register("ImDowned_Carry_Player",
            CarryPlayerInteraction.class, CarryPlayerInteraction.CODEC);

        // Commands
        this.getCommandRegistry().registerCommand(new ImDownedCommand());

        // ECS components
        this.downedComponentType = this.getEntityStoreRegistry().registerComponent(
            DownedComponent.class, "ImDowned_Downed", DownedComponent.CODEC);
        // Unlike the other components, this one is registered with a name and codec; the ready
        // handler below expects it may already be on a player who joins.
        DownedComponent.setComponentType(downedComponentType);

        // Registered with a no-arg factory only, as are the remaining five types below.
        this.reviveSessionComponentType = this.getEntityStoreRegistry().registerComponent(
            ReviveSessionComponent.class, ReviveSessionComponent::new);
        ReviveSessionComponent.setComponentType(reviveSessionComponentType);

        this.beingRevivedComponentType = this.getEntityStoreRegistry().registerComponent(
            BeingRevivedComponent.class, BeingRevivedComponent::new);
        BeingRevivedComponent.setComponentType(beingRevivedComponentType);

        this.carrySessionComponentType = this.getEntityStoreRegistry().registerComponent(
            CarrySessionComponent.class, CarrySessionComponent::new);
        CarrySessionComponent.setComponentType(carrySessionComponentType);

        this.carriedComponentType = this.getEntityStoreRegistry().registerComponent(
            CarriedComponent.class, CarriedComponent::new);
        CarriedComponent.setComponentType(carriedComponentType);

        this.downedInteractionStateComponentType = this.getEntityStoreRegistry().registerComponent(
            DownedInteractionStateComponent.class, DownedInteractionStateComponent::new);
        DownedInteractionStateComponent.setComponentType(downedInteractionStateComponentType);

        this.aggressorComponentType = this.getEntityStoreRegistry().registerComponent(
                AggressorComponent.class, AggressorComponent::new);
        AggressorComponent.setComponentType(aggressorComponentType);

        // Register inbound input packet adapter.
        PacketAdapters.registerInbound(new DownedInputSystem());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void start() {
        LOG.info("ImDownedPlugin starting — registering ECS systems");

        // Core downed tick
        downedTickSystem = new DownedTickSystem();
        this.getEntityStoreRegistry().registerSystem(downedTickSystem);

        // Reviver HUD + revive progress
        reviverHudSystem = new ReviverHudSystem();
        this.getEntityStoreRegistry().registerSystem(reviverHudSystem);
        // The progress system receives the same reviver HUD instance registered above, so both
        // work on its state.
        this.getEntityStoreRegistry().registerSystem(new ReviveProgressSystem(reviverHudSystem));

        // Damage interception, crouch revive, downed-player HUD and interactions
        this.getEntityStoreRegistry().registerSystem(new DownedDamageSystem());
        this.getEntityStoreRegistry().registerSystem(new CrouchReviveSystem());
        downedHudSystem = new DownedHudSystem();
        this.getEntityStoreRegistry().registerSystem(downedHudSystem);
        downedInteractionSystem = new DownedInteractionSystem();
        this.getEntityStoreRegistry().registerSystem(downedInteractionSystem);

        // Stamina + carry + block restrictions + death cleanup
        this.getEntityStoreRegistry().registerSystem(new StaminaSystem());
        this.getEntityStoreRegistry().registerSystem(new CarrySystem());
        this.getEntityStoreRegistry().registerSystem(new CarriedCleanupSystem());
        this.getEntityStoreRegistry().registerSystem(new BlockRestrictionSystem.BlockBreak());
        this.getEntityStoreRegistry().registerSystem(new BlockRestrictionSystem.BlockPlace());
        this.getEntityStoreRegistry().registerSystem(new DownedDeathCleanupSystem());

        // Disconnect: clear downed input state and per-player tracking on leave
        this.getEventRegistry().register(
            PlayerDisconnectEvent.class,
            event -> {
                // Resets the downed input flag and the per-player state of the tick and both HUD
                // systems for the leaving player; the downed component itself is left on the
                // entity.
                PlayerRef playerRef = event.getPlayerRef();
                UUID uuid = playerRef.getUuid();
                DownedInputSystem.setRevived(uuid);
                downedTickSystem.onPlayerLeave(uuid);
                downedHudSystem.onPlayerLeave(playerRef);
                reviverHudSystem.onPlayerLeave(playerRef);
            }
        );

        // Player ready: restore downed state for players who join while downed
        this.getEventRegistry().registerGlobal(
            PlayerReadyEvent.class,
            event -> {
                // The ready event hands over an entity ref; the remaining work runs later on the
                // world taken from that ref's store.
                Ref<EntityStore> ref = event.getPlayerRef();
                Store<EntityStore> store = ref.getStore();
                // Deferred to the world's execute queue, so the player may have left before it
                // runs; hence the validity check comes first.
                store.getExternalData().getWorld().execute(() -> {
                    // Drop if ref has since been invalidated (player disconnected)
                    if (!ref.isValid()) return;
                    DownedComponent downed = store.getComponent(ref, DownedComponent.getComponentType());
                    // A player who joins without the downed component is passed to the interaction
                    // system's cleanup hook instead, and nothing else runs.
                    if (downed == null) {
                        downedInteractionSystem.cleanupForLoadedPlayer(ref, store);
                        return;
                    }
                    PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
                    // Without a PlayerRef there is no UUID to key the input state on, so
                    // restoration is skipped.
                    if (playerRef == null) return;
                    UUID uuid = playerRef.getUuid();
                    // Restoration order: mark input as downed, call the tick system's leave hook
                    // for this UUID, rebuild the HUD, install the downed interactions, then
                    // reapply the downed effect.
                    DownedInputSystem.setDowned(uuid);
                    downedTickSystem.onPlayerLeave(uuid);
                    // Restore HUD on re-log
                    downedHudSystem.establishHud(ref, store);
                    downedInteractionSystem.installForLoadedPlayer(ref, store);
                    DownedEffect.apply(ref, store);
                });
            }
        );

        // Reports whether setup published the downed component type; null here means setup did not
        // reach that registration.
        LOG.info("ImDownedPlugin ready — " +
            (DownedComponent.getComponentType() != null ? "components OK" : "MISSING component types!"));
    }

    // --- Accessors ---

    @Nonnull
    public static ImDownedConfig getConfig() {
        // Reads through the static instance, so it needs the plugin to be constructed; each call
        // returns whatever the config object currently holds.
        return instance.config.get();
    }

    public static ImDownedPlugin getInstance() {
        return instance;
    }

    public CompletableFuture<Void> saveConfig() {
        // Returns the config's save future without waiting on it, so callers decide whether to
        // block or chain on it.
        return config.save();
    }

    public ComponentType<EntityStore, DownedComponent> getDownedComponentType() {
        return downedComponentType;
    }

    public ComponentType<EntityStore, ReviveSessionComponent> getReviveSessionComponentType() {
        return reviveSessionComponentType;
    }

    public ComponentType<EntityStore, BeingRevivedComponent> getBeingRevivedComponentType() {
        return beingRevivedComponentType;
    }

    public ComponentType<EntityStore, CarrySessionComponent> getCarrySessionComponentType() {
        return carrySessionComponentType;
    }

    public ComponentType<EntityStore, CarriedComponent> getCarriedComponentType() {
        return carriedComponentType;
    }

    public ComponentType<EntityStore, AggressorComponent> getAggressorComponentType() {
        return aggressorComponentType;
    }

    /**
     * Exposes the implementation directly, including the fire methods that ReviveService does not
     * wrap.
     */
    public ReviveServiceImpl getApiImpl() {
        return apiImpl;
    }

    public DownedTickSystem getDownedTickSystem() {
        return downedTickSystem;
    }

    public DownedHudSystem getDownedHudSystem() {
        return downedHudSystem;
    }
}
