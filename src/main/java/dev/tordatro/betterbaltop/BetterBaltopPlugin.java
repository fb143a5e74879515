/*
 * Wires a leaderboard menu and an admin command to a Vault economy source and an optional
 * PlayerPoints source, and tears all of it down again. onEnable clears leftovers, loads settings
 * and requires an economy provider. It then builds caches, views, the menu and the command, and
 * starts the refresh services last; their cache changes repaint open menus. Everything that needs
 * releasing is held in fields or in refreshServices so that shutdownRuntime can close it.
 * shutdownRuntime runs on disable and also after any RuntimeException during startup.
 */
package dev.tordatro.betterbaltop;

import dev.tordatro.betterbaltop.command.BetterBaltopCommand;
import dev.tordatro.betterbaltop.config.MessageService;
import dev.tordatro.betterbaltop.config.PluginSettings;
import dev.tordatro.betterbaltop.gui.LeaderboardMenu;
import dev.tordatro.betterbaltop.gui.PlayerHeadProfileCache;
import dev.tordatro.betterbaltop.integration.playerpoints.PlayerPointsIntegration;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardCache;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardRefreshService;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardType;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardView;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardViews;
import dev.tordatro.betterbaltop.leaderboard.source.LeaderboardSource;
import dev.tordatro.betterbaltop.leaderboard.source.VaultEconomySource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class BetterBaltopPlugin extends JavaPlugin {
    /**
     * Closed and emptied by shutdownRuntime; holds the PlayerPoints integration when it hooks, and
     * the economy refresh service, which is added just before it starts.
     */
    private final List<AutoCloseable> refreshServices = new ArrayList<>();
    private LeaderboardMenu menu;
    private PlayerHeadProfileCache headProfiles;
    private PluginCommand registeredCommand;

    @Override
    public void onEnable() {
        try {
            // Clear any state left over from a previous enable.
            shutdownRuntime();
            saveDefaultConfig();
            // Reloading after saveDefaultConfig makes getConfig read the file on disk, including a
            // default file that was just written.
            reloadConfig();
            var loadedSettings = PluginSettings.load(getConfig());
            // Invalid values do not stop startup; PluginSettings substitutes defaults for them and
            // only the offending paths are logged.
            if (loadedSettings.usedFallbacks()) {
                getLogger().warning("Invalid configuration values at "
                        + String.join(", ", loadedSettings.invalidPaths())
                        + "; safe defaults will be used for those settings.");
            }
            var messages = new MessageService(this);

            var economy = economyProvider();
            // With no provider there is nothing to rank, so the plugin disables itself; nothing
            // has been registered yet, so returning here leaves nothing to clean up.
            if (economy == null) {
                getLogger().severe("Vault is loaded, but no economy provider is registered. "
                        + "Install or enable a Vault-compatible economy plugin, then restart the server.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }

            var settings = loadedSettings.settings();
            LeaderboardSource source = new VaultEconomySource(economy);
            var economyCache = new LeaderboardCache();
            var economyRefresh = new LeaderboardRefreshService(this, source, economyCache, settings);
            var availableViews = new ArrayList<LeaderboardView>();
            availableViews.add(new LeaderboardView(LeaderboardType.ECONOMY, economyCache, source.name()));
            // Null when PlayerPoints is absent, disabled or fails to hook; the economy view is
            // always present and is listed first.
            PlayerPointsIntegration playerPoints = playerPointsIntegration(settings);
            if (playerPoints != null) {
                availableViews.add(playerPoints.view());
                // Registered for closing before it is started, so a failure in any later step
                // still releases it through the catch below.
                refreshServices.add(playerPoints);
            }

            var views = new LeaderboardViews(availableViews);
            // The capacity is the configured entry limit but never less than 112; for example,
            // maximumEntries 50 gives 112 and 500 gives 500.
            headProfiles = new PlayerHeadProfileCache(this, Math.max(settings.maximumEntries(), 112));
            menu = new LeaderboardMenu(views, messages, settings, headProfiles);
            // Profiles that finish loading repaint any open menus so their heads update.
            headProfiles.onProfileChanged(menu::refreshOpenMenus);
            getServer().getPluginManager().registerEvents(menu, this);

            var command = getCommand("betterbaltop");
            if (command == null) {
                // Throwing sends control to the catch, which releases what was built so far and
                // disables the plugin.
                throw new IllegalStateException("The betterbaltop command is missing from plugin.yml");
            }
            // Each refresher returns true when it starts a refresh and false when one is already
            // running; the command reports the two cases separately.
            Map<LeaderboardType, BooleanSupplier> refreshers = new EnumMap<>(LeaderboardType.class);
            refreshers.put(LeaderboardType.ECONOMY, economyRefresh::requestRefresh);
            if (playerPoints != null) {
                refreshers.put(LeaderboardType.PLAYER_POINTS, playerPoints::requestRefresh);
            }
            var commandHandler = new BetterBaltopCommand(menu, messages, views, refreshers);
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);
            // Kept so that shutdownRuntime can detach the executor and tab completer.
            registeredCommand = command;

            // Start refresh work only after all event-facing objects are registered.
            economyRefresh.onCacheChanged(menu::refreshOpenMenus);
            // Added before start, so if start throws, the catch still closes this service.
            refreshServices.add(economyRefresh);
            economyRefresh.start();
            if (playerPoints != null) {
                playerPoints.onCacheChanged(menu::refreshOpenMenus);
                playerPoints.start();
            }

            getLogger().info("BetterBaltop " + getPluginMeta().getVersion()
                    + " enabled with Vault economy provider " + economy.getName() + ".");
        } catch (RuntimeException exception) {
            // Reached for any RuntimeException above, including the missing-command case;
            // shutdownRuntime copes with a partly built state because it checks each field for
            // null.
            getLogger().log(Level.SEVERE, "BetterBaltop could not start cleanly and will be disabled.", exception);
            shutdownRuntime();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    private Economy economyProvider() {
        RegisteredServiceProvider<Economy> registration = getServer().getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }

    private PlayerPointsIntegration playerPointsIntegration(PluginSettings settings) {
        Plugin installed = getServer().getPluginManager().getPlugin("PlayerPoints");
        if (installed == null) {
            getLogger().info("PlayerPoints was not found; the optional points leaderboard is disabled.");
            return null;
        }
        if (!installed.isEnabled()) {
            getLogger().warning("PlayerPoints is installed but not enabled; continuing with Vault only.");
            return null;
        }
        try {
            var integration = PlayerPointsIntegration.create(this, installed, settings);
            getLogger().info("PlayerPoints hook enabled with version "
                    + installed.getPluginMeta().getVersion() + ".");
            return integration;
        } catch (RuntimeException | LinkageError exception) {
            getLogger().warning("PlayerPoints is installed but could not be hooked; continuing with Vault only. "
                    + exception.getClass().getSimpleName() + ": " + exception.getMessage());
            // The stack trace is logged only at FINE; the warning above already carries the
            // exception type and message.
            getLogger().log(Level.FINE, "PlayerPoints hook failure", exception);
            return null;
        }
    }

    @Override
    public void onDisable() {
        shutdownRuntime();
    }

    /**
     * Each object is nulled or cleared after it is released, so repeated calls, such as one in the
     * catch and another in onDisable, release nothing twice.
     */
    private void shutdownRuntime() {
        if (menu != null) {
            LeaderboardMenu active = menu;
            // The field is cleared before closing, so even if closing throws, a later call will
            // not try to close the same menu again.
            menu = null;
            try {
                active.closeOpenMenus();
            } catch (RuntimeException exception) {
                getLogger().log(Level.WARNING, "Open BetterBaltop menus did not close cleanly.", exception);
            }
        }
        if (headProfiles != null) {
            headProfiles.close();
            headProfiles = null;
        }
        // Each close is guarded separately, so one failing service does not leave the rest open.
        for (var refreshService : refreshServices) {
            try {
                refreshService.close();
            } catch (Exception exception) {
                getLogger().log(Level.WARNING, "A leaderboard refresh service did not close cleanly.", exception);
            }
        }
        refreshServices.clear();
        // These sweep every task and listener registered under this plugin, including the menu
        // listener registered in onEnable.
        getServer().getScheduler().cancelTasks(this);
        HandlerList.unregisterAll(this);
        if (registeredCommand != null) {
            // Unset so the command stops routing to the menu and services that were just released.
            registeredCommand.setExecutor(null);
            registeredCommand.setTabCompleter(null);
            registeredCommand = null;
        }
    }
}
