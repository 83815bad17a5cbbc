/*
 * Checks plugin startup: with no config override it logs a "components OK" line and writes the
 * default config file, while a config value outside its allowed range makes start throw an
 * IllegalArgumentException whose message names the key.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleTest {

    @Test
    void startLoadsThePluginAndWritesTheDefaultConfig() throws Exception {
        start(null);
        assertTrue(server.getPrinted().stream().anyMatch(line -> line.contains("components OK")));
        assertTrue(Files.readString(configFile()).contains("\"SurrenderTicks\": 100"));
        // The status command answers a freshly joined player at the console and reports it as not
        // downed.
        assertEquals(List.of("joined: p1", "[console] p1 is not downed"), run("join p1", "/imdowned status p1"));
    }

    @Test
    void aValueOutOfRangeIsRefusedNamingItsKey() {
        // SurrenderTicks 0 fails its range check while the config is read, so start itself throws.
        Exception refused = assertThrows(IllegalArgumentException.class, () -> start("{\"SurrenderTicks\": 0}"));
        assertTrue(refused.getMessage().contains("SurrenderTicks"), refused.getMessage());
    }
}
