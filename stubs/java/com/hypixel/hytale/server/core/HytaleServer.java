// Stand-in for the game server (not the real server): starts one world with the plugin found by its
// manifest.json and runs a console where a person types what players and the console do (see
// README). It stores, dispatches and shows; the plugin decides.
package com.hypixel.hytale.server.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.protocol.packets.camera.SetServerCamera;
import com.hypixel.hytale.protocol.packets.interaction.SyncInteractionChain;
import com.hypixel.hytale.protocol.packets.interaction.SyncInteractionChains;
import com.hypixel.hytale.protocol.packets.interface_.ChatMessage;
import com.hypixel.hytale.protocol.packets.player.ClientMovement;
import com.hypixel.hytale.server.core.asset.AssetPack;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.movement.MovementStatesComponent;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.io.adapter.PacketAdapters;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.Interactions;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.joml.Vector3d;
import org.joml.Vector3f;

public final class HytaleServer {
    private static HytaleServer current;

    private final Path dataRoot;
    private final PrintStream out;
    private final World world = new World("default");
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final EventRegistry eventRegistry = new EventRegistry();
    private final Map<String, String> language = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, Map<String, JsonElement>> savedComponents = new HashMap<>();
    private final Map<String, EntityStatMap> savedStats = new HashMap<>();
    private final List<String> printed = new ArrayList<>();
    private Ref<EntityStore> mob;
    private int npcCount;

    public HytaleServer(Path dataRoot, PrintStream out) {
        this.dataRoot = dataRoot;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        HytaleServer server = new HytaleServer(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        try {
            server.start();
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) server.run(line);
        server.stop();
    }

    public static HytaleServer current() {
        return current;
    }

    /** Prints one console line. */
    public static void print(String line) {
        current.printed.add(line);
        current.out.println(line);
    }

    public static String translate(String key) {
        return current == null ? key : current.language.getOrDefault(key, key);
    }

    /** The components every living entity of the stand-in starts with. */
    public static Map<ComponentType<EntityStore, ?>, Component<EntityStore>> baseComponents(Vector3d position, Vector3f rotation, float maxHealth) {
        Map<ComponentType<EntityStore, ?>, Component<EntityStore>> components = new LinkedHashMap<>();
        TransformComponent transform = new TransformComponent();
        transform.getPosition().set(position);
        transform.getRotation().set(rotation);
        components.put(TransformComponent.getComponentType(), transform);
        components.put(MovementStatesComponent.getComponentType(), new MovementStatesComponent());
        components.put(EntityStatMap.getComponentType(), new EntityStatMap(Map.of(
                DefaultEntityStatTypes.getHealth(), new EntityStatValue(0f, maxHealth),
                DefaultEntityStatTypes.getStamina(), new EntityStatValue(0f, 10f))));
        components.put(EffectControllerComponent.getComponentType(), new EffectControllerComponent());
        return components;
    }

    public World getWorld() {
        return world;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    /** Every line printed since the server was created. */
    public List<String> getPrinted() {
        return printed;
    }

    public String nextNpcName() {
        return "npc" + ++npcCount;
    }

    /** Loads the language files and the plugin. A refused config value throws. */
    public void start() throws Exception {
        current = this;
        Universe.get().getPlayers().clear();
        PacketAdapters.clear();
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                if (current == HytaleServer.this && record.getLevel().intValue() >= Level.INFO.intValue()) print("[" + record.getLevel() + "] " + record.getMessage());
            }
            public void flush() {}
            public void close() {}
        });
        readLanguage(HytaleServer.class.getClassLoader().getResourceAsStream("standin/client.lang"));
        readLanguage(HytaleServer.class.getClassLoader().getResourceAsStream("assets/languages/en-US.lang"));
        Store<EntityStore> store = world.getEntityStore();
        store.registerSystem(new DamageSystems.ApplyDamage());
        store.registerSystem(new RefChangeSystem<EntityStore, DeathComponent>() {
            public ComponentType<EntityStore, DeathComponent> componentType() { return DeathComponent.getComponentType(); }
            public Query<EntityStore> getQuery() { return DeathComponent.getComponentType(); }
            public void onComponentAdded(Ref<EntityStore> ref, DeathComponent death, Store<EntityStore> s, CommandBuffer<EntityStore> cb) {
                print("died: " + ref.getName() + " (" + death.getDeathInfo().describe() + ")");
            }
            public void onComponentSet(Ref<EntityStore> ref, DeathComponent old, DeathComponent death, Store<EntityStore> s, CommandBuffer<EntityStore> cb) {}
            public void onComponentRemoved(Ref<EntityStore> ref, DeathComponent death, Store<EntityStore> s, CommandBuffer<EntityStore> cb) {}
        });
        PluginManager.load(dataRoot);
        world.runTasks();
    }

    /** Every player leaves. */
    public void stop() {
        for (PlayerRef player : List.copyOf(Universe.get().getPlayers())) leave(player.getUsername());
    }

    /** Runs one console input and returns what it printed. */
    public List<String> run(String line) {
        current = this;
        int from = printed.size();
        String input = line.trim();
        if (!input.isEmpty() && !input.startsWith("#")) {
            try {
                execute(input);
                world.runTasks();
            } catch (RuntimeException e) {
                print("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private void execute(String input) {
        if (input.startsWith("/")) {
            runCommand(null, input);
            return;
        }
        String[] w = input.split("\\s+");
        switch (w[0]) {
            case "join" -> join(w[1], w.length >= 5 ? new Vector3d(num(w[2]), num(w[3]), num(w[4])) : new Vector3d());
            case "leave" -> leave(w[1]);
            case "move" -> transform(entity(w[1])).getPosition().set(num(w[2]), num(w[3]), num(w[4]));
            case "crouch" -> states(w[1]).crouching = onOff(w[2]);
            case "walk" -> states(w[1]).walking = onOff(w[2]);
            case "jump" -> {
                MovementStates jumping = new MovementStates();
                jumping.copyFrom(states(w[1]));
                jumping.jumping = true;
                if (inbound(w[1], new ClientMovement(jumping), "jump")) print("jumped: " + w[1]);
            }
            case "chat" -> {
                String text = input.substring(input.indexOf(w[1]) + w[1].length()).trim();
                if (!inbound(w[1], new ChatMessage(text), "chat " + text)) return;
                if (text.startsWith("/")) runCommand(player(w[1]), text);
                else print("<" + w[1] + "> " + text);
            }
            case "attack" -> {
                if (inbound(w[1], new SyncInteractionChains(new SyncInteractionChain(InteractionType.Primary, heldId(w[1]))), "Primary")) {
                    damage(entity(w[2]), new Damage(new Damage.EntitySource(entity(w[1])), DamageCause.PHYSICAL, (float) num(w[3])));
                }
            }
            case "eat" -> {
                if (inbound(w[1], new SyncInteractionChains(new SyncInteractionChain(InteractionType.Secondary, w[2])), "Secondary " + w[2])) print("ate: " + w[1] + " " + w[2]);
            }
            case "place" -> {
                if (inbound(w[1], new SyncInteractionChains(new SyncInteractionChain(InteractionType.Secondary, w[2])), "Secondary " + w[2])) {
                    PlaceBlockEvent event = new PlaceBlockEvent();
                    world.getEntityStore().invoke(entity(w[1]), event);
                    print((event.isCancelled() ? "place cancelled: " : "placed: ") + w[1] + " " + w[2]);
                }
            }
            case "break" -> {
                BreakBlockEvent event = new BreakBlockEvent();
                world.getEntityStore().invoke(entity(w[1]), event);
                print((event.isCancelled() ? "break cancelled: " : "broken: ") + w[1]);
            }
            case "damage" -> damage(entity(w[1]), damageFrom(w));
            case "give" -> inventory(w[1]).getSection(InventoryComponent.STORAGE).addItemStack(new ItemStack(w[2], (int) num(w[3])));
            case "hold" -> {
                InventoryComponent inventory = inventory(w[1]);
                ItemContainer hotbar = inventory.getSection(InventoryComponent.HOTBAR);
                hotbar.removeItemStackFromSlot((short) inventory.getActiveHotbarSlot());
                hotbar.addItemStackToSlot((short) inventory.getActiveHotbarSlot(), new ItemStack(w[2], (int) num(w[3])));
            }
            case "use" -> use(w[1], w[2]);
            case "interact" -> interact(w, input);
            case "tick" -> tick(w.length > 1 ? (int) num(w[1]) : 1);
            case "group" -> groups.computeIfAbsent(w[1], k -> new HashSet<>()).add(w[2]);
            case "page" -> {
                Map<String, String> typed = new LinkedHashMap<>();
                for (String pair : Arrays.copyOfRange(w, 3, w.length)) typed.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                Ref<EntityStore> ref = entity(w[1]);
                component(ref, Player.getComponentType()).getPageManager().activate(ref, world.getEntityStore(), w[2], typed);
            }
            case "show" -> show(w[1]);
            default -> throw new IllegalArgumentException("unknown input " + w[0]);
        }
    }

    // --- Players ---

    private void join(String name, Vector3d position) {
        if (Universe.get().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        Store<EntityStore> store = world.getEntityStore();
        PlayerRef playerRef = new PlayerRef(name, world.getWorldUuid());
        Map<ComponentType<EntityStore, ?>, Component<EntityStore>> components = new LinkedHashMap<>();
        components.put(PlayerRef.getComponentType(), playerRef);
        components.put(Player.getComponentType(), new Player(playerRef.getUuid()));
        components.putAll(baseComponents(position, new Vector3f(), 100f));
        components.put(InventoryComponent.getComponentType(), new InventoryComponent());
        savedComponents.getOrDefault(name, Map.of()).forEach((id, json) -> restore(components, id, json));
        savedComponents.remove(name);
        if (savedStats.containsKey(name)) components.put(EntityStatMap.getComponentType(), savedStats.remove(name));
        playerRef.setReference(store.addEntity(name, components));
        Universe.get().addPlayer(playerRef);
        print("joined: " + name);
        eventRegistry.dispatch(new PlayerReadyEvent(playerRef.getReference()));
    }

    @SuppressWarnings("unchecked")
    private static void restore(Map<ComponentType<EntityStore, ?>, Component<EntityStore>> components, String id, JsonElement json) {
        ComponentType<EntityStore, ?> type = (ComponentType<EntityStore, ?>) ComponentType.byId(id);
        if (type != null) components.put(type, (Component<EntityStore>) type.getCodec().decode(json));
    }

    private void leave(String name) {
        PlayerRef playerRef = player(name);
        eventRegistry.dispatch(new PlayerDisconnectEvent(playerRef));
        Ref<EntityStore> ref = playerRef.getReference();
        Map<String, JsonElement> saved = new LinkedHashMap<>();
        world.getEntityStore().getComponents(ref).forEach((type, component) -> {
            if (type.getId() != null && type.getCodec() != null) saved.put(type.getId(), encode(type.getCodec(), component));
        });
        savedComponents.put(name, saved);
        savedStats.put(name, world.getEntityStore().getComponent(ref, EntityStatMap.getComponentType()));
        world.getEntityStore().removeEntity(ref);
        Universe.get().removePlayer(playerRef);
        print("left: " + name);
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(BuilderCodec<T> codec, Object component) {
        return codec.encode((T) component);
    }

    private void runCommand(PlayerRef sender, String text) {
        List<String> words = List.of(text.substring(1).trim().split("\\s+"));
        AbstractCommand command = commandRegistry.find(words.get(0));
        if (command == null) throw new IllegalArgumentException("unknown command /" + words.get(0));
        Set<String> senderGroups = sender == null ? Set.of() : groups.getOrDefault(sender.getUsername(), Set.of());
        command.dispatch(new CommandContext(sender, senderGroups), words.subList(1, words.size()));
    }

    /** Passes a client's packet through the filters; false, and a line, when one drops it. */
    private boolean inbound(String name, Packet packet, String what) {
        if (!PacketAdapters.isFiltered(player(name), packet)) return true;
        print("filtered: " + name + " " + what);
        return false;
    }

    // --- World ---

    private void tick(int count) {
        Store<EntityStore> store = world.getEntityStore();
        for (int i = 0; i < count; i++) {
            // The world advances only when the console asks, by a fixed step per tick, where the
            // real server runs its ticks on its own clock without being told to.
            store.tick(World.TICK_SECONDS);
            for (Ref<EntityStore> ref : store.getEntities()) {
                MovementStatesComponent states = store.getComponent(ref, MovementStatesComponent.getComponentType());
                if (states != null) states.getSentMovementStates().copyFrom(states.getMovementStates());
            }
            world.runTasks();
        }
    }

    private Damage damageFrom(String[] w) {
        float amount = (float) num(w[2]);
        if (w.length > 4 && w[3].equals("by")) {
            Ref<EntityStore> attacker = w[4].equals("mob") ? mob() : entity(w[4]);
            return new Damage(new Damage.EntitySource(attacker), DamageCause.PHYSICAL, amount);
        }
        String causeId = w.length > 4 && w[3].equals("cause") ? w[4] : DamageCause.ENVIRONMENT.getId();
        DamageCause cause = DamageCause.getAssetMap().getAsset(causeId);
        if (cause == null) throw new IllegalArgumentException("unknown damage cause " + causeId);
        return new Damage(new Damage.EnvironmentSource(causeId), cause, amount);
    }

    private void damage(Ref<EntityStore> target, Damage damage) {
        EntityStatMap stats = component(target, EntityStatMap.getComponentType());
        world.getEntityStore().invoke(target, damage);
        if (damage.isCancelled()) print("damage cancelled: " + target.getName());
        else print("damaged: " + target.getName() + " " + damage.getAmount() + " (health " + stats.get(DefaultEntityStatTypes.getHealth()).get() + ")");
    }

    /** A plain hostile creature, made on first use, for damage "by mob". */
    private Ref<EntityStore> mob() {
        if (mob == null || !mob.isValid()) mob = world.getEntityStore().addEntity("mob", baseComponents(new Vector3d(), new Vector3f(), 20f));
        return mob;
    }

    private void use(String name, String targetName) {
        Ref<EntityStore> target = entity(targetName);
        Interactions interactions = world.getEntityStore().getComponent(target, Interactions.getComponentType());
        String rootId = interactions == null ? null : interactions.getInteractionId(InteractionType.Use);
        if (rootId == null) {
            print("nothing to use on " + targetName);
            return;
        }
        JsonObject root = AssetPack.readJson("interactions/" + rootId + ".json");
        if (root == null) throw new IllegalArgumentException("root interaction " + rootId + " not found");
        for (JsonElement entry : root.getAsJsonArray("Interactions")) {
            runInteraction(name, target, InteractionType.Use, Interaction.CODEC.decode(entry), rootId);
        }
    }

    private void interact(String[] w, String input) {
        int json = input.indexOf('{');
        Ref<EntityStore> target = w.length > 3 && !w[3].startsWith("{") ? entity(w[3]) : null;
        JsonObject settings = json < 0 ? new JsonObject() : JsonParser.parseString(input.substring(json)).getAsJsonObject();
        settings.addProperty("Type", w[2]);
        runInteraction(w[1], target, InteractionType.Secondary, Interaction.CODEC.decode(settings), w[2]);
    }

    private void runInteraction(String name, Ref<EntityStore> target, InteractionType type, Interaction interaction, String label) {
        Ref<EntityStore> ref = entity(name);
        InventoryComponent inventory = world.getEntityStore().getComponent(ref, InventoryComponent.getComponentType());
        CommandBuffer<EntityStore> buffer = new CommandBuffer<>(world.getEntityStore());
        InteractionContext context = new InteractionContext(buffer, ref, target,
                inventory == null ? null : inventory.getSection(InventoryComponent.HOTBAR), inventory == null ? 0 : inventory.getActiveHotbarSlot());
        interaction.run(type, context);
        buffer.apply();
        print("interaction " + label + ": " + context.getState().state);
    }

    // --- Show ---

    private void show(String name) {
        Ref<EntityStore> ref = entity(name);
        Store<EntityStore> store = world.getEntityStore();
        EntityStatMap stats = store.getComponent(ref, EntityStatMap.getComponentType());
        if (stats != null) {
            EntityStatValue health = stats.get(DefaultEntityStatTypes.getHealth());
            EntityStatValue stamina = stats.get(DefaultEntityStatTypes.getStamina());
            print(name + " health: " + health.get() + "/" + health.getMax());
            print(name + " stamina: " + stamina.get() + "/" + stamina.getMax());
        }
        Vector3d position = transform(ref).getPosition();
        print(name + " position: " + position.x + " " + position.y + " " + position.z);
        StringJoiner held = new StringJoiner(", ");
        store.getComponents(ref).forEach((type, component) -> {
            held.add(type.toString());
            if (type.getCodec() != null) print(name + " " + type.getId() + ": " + encode(type.getCodec(), component));
        });
        print(name + " components: " + held);
        EffectControllerComponent effects = store.getComponent(ref, EffectControllerComponent.getComponentType());
        if (effects != null) print(name + " effects: " + String.join(", ", effects.getActiveEffects().values().stream().map(e -> e.getId()).toList()));
        print(name + " animation: " + AnimationUtils.getPlaying(ref));
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef != null) {
            String camera = "default";
            for (Packet packet : playerRef.getPacketHandler().getWritten()) {
                if (packet instanceof SetServerCamera setCamera) camera = setCamera.clientCameraView().toString();
            }
            print(name + " camera: " + camera);
        }
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player != null) {
            for (CustomUIHud hud : player.getHudManager().getCustomHuds().values()) print(name + " hud " + hud.getId() + ": " + render(hud.getSentValues()));
            Object page = player.getPageManager().getCustomPage();
            if (page == null) print(name + " page: none");
            else print(name + " page " + page.getClass().getSimpleName() + ": " + render(player.getPageManager().getSentValues()));
        }
        Interactions interactions = store.getComponent(ref, Interactions.getComponentType());
        print(name + " use: " + (interactions == null ? "none" : interactions.getInteractionId(InteractionType.Use) + ", hint " + interactions.getInteractionHint()));
        InventoryComponent inventory = store.getComponent(ref, InventoryComponent.getComponentType());
        if (inventory != null) {
            StringJoiner items = new StringJoiner(", ");
            ItemContainer all = InventoryComponent.getCombined(store, ref, InventoryComponent.HOTBAR_STORAGE_BACKPACK);
            for (short slot = 0; slot < all.getCapacity(); slot++) {
                if (all.getItemStack(slot) != null) items.add(slot + ": " + all.getItemStack(slot));
            }
            print(name + " inventory: " + (items.length() == 0 ? "empty" : items));
        }
    }

    private static String render(Map<String, Object> values) {
        StringJoiner joiner = new StringJoiner(", ");
        values.forEach((selector, value) -> joiner.add(selector + "=" + value));
        return joiner.toString();
    }

    // --- Look-ups ---

    private PlayerRef player(String name) {
        PlayerRef player = Universe.get().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    /** A player by name, or another entity by its console name (npc1, mob). */
    public Ref<EntityStore> entity(String name) {
        PlayerRef player = Universe.get().getPlayerByName(name);
        if (player != null) return player.getReference();
        return world.getEntityStore().getEntities().stream().filter(ref -> ref.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + name));
    }

    private <T extends Component<EntityStore>> T component(Ref<EntityStore> ref, ComponentType<EntityStore, T> type) {
        T component = world.getEntityStore().getComponent(ref, type);
        if (component == null) throw new IllegalArgumentException(ref.getName() + " has no " + type);
        return component;
    }

    private TransformComponent transform(Ref<EntityStore> ref) {
        return component(ref, TransformComponent.getComponentType());
    }

    private MovementStates states(String name) {
        return component(entity(name), MovementStatesComponent.getComponentType()).getMovementStates();
    }

    private InventoryComponent inventory(String name) {
        return component(entity(name), InventoryComponent.getComponentType());
    }

    private String heldId(String name) {
        InventoryComponent inventory = inventory(name);
        ItemStack held = inventory.getSection(InventoryComponent.HOTBAR).getItemStack((short) inventory.getActiveHotbarSlot());
        return held == null ? null : held.getItemId();
    }

    private static boolean onOff(String word) {
        if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("expected on or off, not " + word);
        return word.equals("on");
    }

    private static double num(String word) {
        return Double.parseDouble(word);
    }

    private void readLanguage(InputStream in) throws java.io.IOException {
        if (in == null) return;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                if (!line.isBlank() && !line.startsWith("#") && equals > 0) language.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
    }
}
