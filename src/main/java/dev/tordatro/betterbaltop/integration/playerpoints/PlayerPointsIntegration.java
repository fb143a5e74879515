package dev.tordatro.betterbaltop.integration.playerpoints;

import dev.tordatro.betterbaltop.config.PluginSettings;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardCache;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardType;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardView;

import java.util.Objects;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Optional integration facade that exposes PlayerPoints as a view over the shared cache model.
 */
public final class PlayerPointsIntegration implements AutoCloseable {
  private final PlayerPointsRefreshService refreshService;
  private final LeaderboardView view;

  private PlayerPointsIntegration(
      PlayerPointsRefreshService refreshService, LeaderboardView view) {
    this.refreshService = refreshService;
    this.view = view;
  }

  /**
   * Creates the integration from the installed PlayerPoints plugin, which must expose the
   * PlayerPoints main class.
   */
  public static PlayerPointsIntegration create(
      JavaPlugin owningPlugin, Plugin installedPlugin, PluginSettings settings) {
    Objects.requireNonNull(installedPlugin, "installedPlugin");
    // The pattern binding gives the typed plugin; any other main class is a hard failure rather
    // than a silent skip.
    if (!(installedPlugin instanceof PlayerPoints playerPoints)) {
      throw new IllegalStateException(
          "The installed PlayerPoints plugin has an incompatible main class");
    }
    PlayerPointsAPI api = Objects.requireNonNull(playerPoints.getAPI(), "PlayerPoints API");
    // Each integration owns a fresh cache, so PlayerPoints state never mixes with the economy
    // cache.
    LeaderboardCache cache = new LeaderboardCache();
    PlayerPointsRefreshService refreshService =
        new PlayerPointsRefreshService(owningPlugin, api, cache, settings);
    return new PlayerPointsIntegration(
        refreshService, new LeaderboardView(LeaderboardType.PLAYER_POINTS, cache, "PlayerPoints"));
  }

  /** Returns PlayerPoints-specific cache state and presentation metadata. */
  public LeaderboardView view() {
    return view;
  }

  /** Runs a notification after each PlayerPoints cache publication or terminal failure. */
  public void onCacheChanged(Runnable listener) {
    // Only one listener is kept; a later call replaces the earlier one.
    refreshService.onCacheChanged(listener);
  }

  public void start() {
    // Must be called on the server thread; the first refresh fires 40 ticks later.
    refreshService.start();
  }

  /** Requests an immediate get-top-points refresh if one is not already running. */
  public boolean requestRefresh() {
    // Returns false when a refresh is running or the service is closed.
    return refreshService.requestRefresh();
  }

  @Override
  public void close() {
    // After close, pending worker results are ignored and no further refresh can start.
    refreshService.close();
  }
}
