package esq.imdowned;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server as its console does: each test types console inputs and
 * reads what they print.
 */
abstract class ConsoleTest {
    @TempDir
    Path dataRoot;
    HytaleServer server;

    /** Starts the server with the plugin, after writing config.json when one is given. */
    void start(String configJson) throws Exception {
        if (configJson != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), configJson);
        }
        server = new HytaleServer(dataRoot, new PrintStream(OutputStream.nullOutputStream()));
        server.start();
    }

    Path configFile() {
        return dataRoot.resolve("mods/esq_ImDowned/config.json");
    }

    /** Runs the inputs and returns all they printed. */
    List<String> run(String... inputs) {
        List<String> printed = new ArrayList<>();
        for (String input : inputs) printed.addAll(server.run(input));
        return printed;
    }

    String show(String name) {
        return String.join("\n", run("show " + name));
    }

    <T extends Component<EntityStore>> T component(String name, ComponentType<EntityStore, T> type) {
        return server.getWorld().getEntityStore().getComponent(server.entity(name), type);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }
}
