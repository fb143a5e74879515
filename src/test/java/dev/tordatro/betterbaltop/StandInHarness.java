/*
 * Wraps a StandInServer whose console prints into an in-memory buffer. start optionally writes
 * config.yml from the bundled resource, with string replacements, and then loads the plug-in.
 * start, run and tick each return only the text printed since the previous read, which has and
 * lacks search for substrings. close stops the server.
 */
package dev.tordatro.betterbaltop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tordatro.standin.StandInConsole;
import dev.tordatro.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs the plug-in on the stand-in server of stubs/ and reads what its console prints. */
final class StandInHarness implements AutoCloseable {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInConsole console;
    final StandInServer server;
    final Path config;
    JavaPlugin plugin;
    private int read;

    StandInHarness(Path folder, String... flags) {
        server = new StandInServer(folder, new PrintStream(out, true, UTF_8),
                !List.of(flags).contains("--no-economy"), !List.of(flags).contains("--no-playerpoints"));
        console = new StandInConsole(server);
        config = folder.resolve("plugins/BetterBaltop/config.yml");
    }

    /** Enables the plug-in; pairs of arguments are replaced in its config.yml, written first. */
    String start(String... replacements) throws Exception {
        // With no replacements no file is written, so the plug-in creates its own config.yml.
        if (replacements.length > 0) {
            String text;
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                text = new String(in.readAllBytes(), UTF_8);
            }
            for (int i = 0; i < replacements.length; i += 2) {
                // Replacements come in from/to pairs, and an odd count throws on the missing
                // partner. String.replace changes every occurrence, so "click-sounds: true" to
                // "click-sounds: false" flips each matching line.
                text = text.replace(replacements[i], replacements[i + 1]);
            }
            Files.createDirectories(config.getParent());
            Files.writeString(config, text);
        }
        plugin = server.load(getClass().getClassLoader());
        return printed();
    }

    /** Runs console lines and returns what has been printed since the last read. */
    String run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
        return printed();
    }

    String tick(int ticks) {
        server.tick(ticks);
        return printed();
    }

    void edit(String from, String to) throws IOException {
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private String printed() {
        String all = out.toString(UTF_8);
        // read is the length of the decoded text at the last read, so the substring holds only new
        // output. For example, with 120 characters read and 150 now, it returns the last 30.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    static void has(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "Expected \"" + part + "\" in:\n" + output);
        }
    }

    static void lacks(String output, String... parts) {
        for (String part : parts) {
            assertTrue(!output.contains(part), () -> "Did not expect \"" + part + "\" in:\n" + output);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
