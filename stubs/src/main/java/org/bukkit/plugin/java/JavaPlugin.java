// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private Path dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the stand-in server once, before the plug-in is enabled. */
    public final void init(Server server, PluginMeta meta, Path dataFolder, Logger logger) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Called by the server: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder);
            // If the jar has no config.yml, the stream is null and the copy fails, while Bukkit's
            // saveResource throws IllegalArgumentException.
            Files.copy(in, file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * The bundled config.yml is not set as defaults, unlike Bukkit, so missing keys read as null,
     * 0 or false; bad YAML throws here, while Bukkit logs it.
     */
    public void reloadConfig() {
        Path file = dataFolder.resolve("config.yml");
        Object values = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values = new Yaml().load(reader);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        config = new FileConfiguration(values instanceof Map<?, ?> map ? map : Map.of());
    }
}
