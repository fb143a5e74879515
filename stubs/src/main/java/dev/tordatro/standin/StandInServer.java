// Stand-in for a Paper server (see README.md): loads a plug-in jar and does the host's part for it.
package dev.tordatro.standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, ServicesManager {
    private final Path folder;
    private final PrintStream out;
    private final Thread mainThread = Thread.currentThread();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<EventRegistration> handlers = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<UUID> joined = ConcurrentHashMap.newKeySet();
    private final StandInEconomy economy;
    private final PlayerPoints playerPoints;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("[to console] " + plain(message));
        }
    };

    private record EventRegistration(Plugin plugin, Listener listener, Method method) {
    }

    private record Meta(String getName, String getVersion) implements PluginMeta {
    }

    /** Starts a server whose plug-ins keep their data under folder/plugins, printing to out. */
    public StandInServer(Path folder, PrintStream out, boolean withEconomy, boolean withPlayerPoints) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        economy = withEconomy ? new StandInEconomy() : null;
        if (economy != null) {
            services.put(Economy.class, new RegisteredServiceProvider<>(economy));
        }
        playerPoints = withPlayerPoints ? new PlayerPoints() : null;
        if (playerPoints != null) {
            install(playerPoints, new Meta("PlayerPoints", "3.3.0"));
        }
    }

    /** Loads the plug-in of a jar and enables it. */
    public JavaPlugin load(Path jar) throws Exception {
        return load(new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader()));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        var plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        // Only the names under commands are registered here. Paper also registers the aliases
        // listed in plugin.yml and a form prefixed with the plug-in's name.
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin));
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node, String.valueOf(permission.get("default"))));
        install(plugin, new Meta((String) description.get("name"), String.valueOf(description.get("version"))));
        return plugin;
    }

    private void install(JavaPlugin plugin, PluginMeta meta) {
        plugin.init(this, meta, folder.resolve("plugins").resolve(meta.getName()), logger(meta.getName()));
        plugins.put(meta.getName(), plugin);
        enablePlugin(plugin);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
                if (record.getThrown() != null) {
                    var trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line += System.lineSeparator() + trace.toString().stripTrailing();
                }
                print(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Prints a line on the console; the plug-in's log, messages and sounds all end here. */
    public synchronized void print(String line) {
        out.println(line);
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Runs the given number of ticks, each followed by the work it started on other threads. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            scheduler.awaitAsync();
        }
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        var loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) {
            disablePlugin(loaded.get(i));
        }
        scheduler.shutdown();
    }

    // Plug-ins, events, commands and services.

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        print("[INFO] Enabling " + plugin.getPluginMeta().getName() + " v" + plugin.getPluginMeta().getVersion());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            print("[INFO] Disabling " + plugin.getPluginMeta().getName());
            ((JavaPlugin) plugin).setEnabled(false);
            scheduler.cancelTasks(plugin);
            unregisterAll(plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here. Paper also registers the non-public handler methods
        // that the listener's class declares.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new EventRegistration(plugin, listener, method));
            }
        }
    }

    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Hands an event to every handler that takes its type, and returns it. */
    public <T> T call(T event) {
        // Handlers run in the order they were registered. EventPriority and ignoreCancelled are
        // not read, while Paper sorts handlers by priority and skips cancelled events for handlers
        // that ask it to.
        for (EventRegistration handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException exception) {
                    print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler.plugin().getPluginMeta().getName() + ": " + exception.getCause());
                }
            }
        }
        return event;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line, without its slash, as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (!command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage(Component.text("The command " + words[0] + " is not available: its plug-in is disabled."));
        } else {
            // The executor's boolean result is dropped, and no permission from plugin.yml is
            // tested. Paper checks that permission first, and sends the command's usage text when
            // the executor returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions for a partly typed command line; its last word may be empty. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        // With no tab completer this gives an empty list, and a null from the completer is passed
        // on as it is. Paper offers the names of matching online players in both cases.
        if (command == null || words.length < 2 || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter()
                .onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // Players, their permissions, accounts, points and profiles.

    public CommandSender console() {
        return console;
    }

    /** The player of that name, made on first use; names are matched without case. */
    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
    }

    /**
     * Joining and quitting fire no PlayerJoinEvent, PlayerQuitEvent or InventoryCloseEvent, unlike
     * Paper, so a plug-in's listeners for them never run here.
     */
    public void join(StandInPlayer player) {
        player.online = true;
        player.known = true;
        joined.add(player.getUniqueId());
        print(player.getName() + " joined the game");
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        player.online = false;
        print(player.getName() + " left the game");
    }

    boolean permissionDefault(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            // Only true, false and "not op" are read here. Bukkit also accepts spellings such as
            // notop or !op, which here fall through to op.
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Sets a balance, opening the account; the player becomes known to the server. */
    public void setBalance(StandInPlayer player, double amount) {
        if (economy == null) {
            throw new IllegalStateException("this server runs without an economy");
        }
        player.known = true;
        economy.set(player.getUniqueId(), amount);
    }

    public void setPoints(StandInPlayer player, int amount) {
        if (playerPoints == null) {
            throw new IllegalStateException("this server runs without PlayerPoints");
        }
        playerPoints.getAPI().set(player.getUniqueId(), player.getName(), amount);
    }

    /** Looks a profile up on another thread: textured for a player who has joined this server. */
    CompletableFuture<PlayerProfile> resolve(UUID id, String name) {
        var result = new CompletableFuture<PlayerProfile>();
        scheduler.async(() -> {
            boolean textured = joined.contains(id);
            print("[INFO] Profile lookup for " + name + ": " + (textured ? "textured" : "no textures"));
            result.complete(new StandInProfile(id, name, textured));
        });
        return result;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // A player who only got a balance counts here. Paper lists only players with saved player
        // data, that is, those who have joined.
        return players.values().stream().filter(player -> player.known).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // No size check is made here. Paper rejects a size that is not a multiple of 9 from 9 to
        // 54 with an IllegalArgumentException.
        return new StandInInventory(owner, size, title);
    }
}
