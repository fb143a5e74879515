/*
 * Runs the PlayerPoints top-points query on an asynchronous Bukkit task and applies the result to
 * the cache back on the server thread. Both the timer set up by start() and requestRefresh() go
 * through startRefresh, and the running flag limits this to one load at a time. Each load captures
 * a generation number. Its completion is applied only while the service is open, still running and
 * that number still matches, so close() makes later completions do nothing.
 */
package dev.tordatro.betterbaltop.integration.playerpoints;

import dev.tordatro.betterbaltop.config.PluginSettings;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardCache;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardEntry;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardSnapshot;

import java.text.NumberFormat;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.black_ixx.playerpoints.models.SortedPlayer;
import org.bukkit.Bukkit;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs PlayerPoints' top-point query off the server thread and publishes an immutable cache
 * snapshot on it.
 */
final class PlayerPointsRefreshService implements AutoCloseable {
  private final JavaPlugin plugin;
  private final PlayerPointsAPI api;
  private final LeaderboardCache cache;
  private final PluginSettings settings;
  private BukkitTask refreshTrigger;
  private BukkitTask workerTask;
  private boolean running;
  /**
   * Volatile because scheduleCompletion reads it on the worker thread; the other refresh state is
   * changed on the server thread.
   */
  private volatile boolean closed;
  private long generation;
  private Runnable cacheChangedListener = () -> {};

  PlayerPointsRefreshService(
      JavaPlugin plugin, PlayerPointsAPI api, LeaderboardCache cache, PluginSettings settings) {
    this.plugin = plugin;
    this.api = api;
    this.cache = cache;
    this.settings = settings;
  }

  void start() {
    ensureServerThread();
    // At 20 ticks per second, 300 seconds gives a 6000-tick period; the first run comes after 40
    // ticks.
    long periodTicks = settings.refreshIntervalSeconds() * 20L;
    refreshTrigger = Bukkit.getScheduler().runTaskTimer(plugin, this::startRefresh, 40L, periodTicks);
  }

  void onCacheChanged(Runnable listener) {
    this.cacheChangedListener = listener;
  }

  boolean requestRefresh() {
    ensureServerThread();
    // False tells the caller the request was ignored because a load is running or the service is
    // closed.
    if (running || closed) {
      return false;
    }
    startRefresh();
    return true;
  }

  private void startRefresh() {
    ensureServerThread();
    if (running || closed) {
      return;
    }
    running = true;
    cache.beginRefresh();
    // The pre-incremented value is captured: after two earlier starts this load carries 3, and any
    // later start or close moves generation past it.
    long refreshGeneration = ++generation;
    workerTask = Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> load(refreshGeneration));
  }

  private void load(long refreshGeneration) {
    try {
      // The mapper filters this list afterwards, so the snapshot can hold fewer than
      // maximumEntries rows.
      List<SortedPlayer> players = api.getTopSortedPoints(settings.maximumEntries());
      if (players == null) {
        throw new IllegalStateException("PlayerPoints returned no leaderboard result");
      }
      List<LeaderboardEntry> entries =
          PlayerPointsEntryMapper.map(
              players, settings.showZeroBalances(), settings.maximumEntries(), this::formatPoints);
      scheduleCompletion(() -> publish(refreshGeneration, entries));
    } catch (RuntimeException | LinkageError exception) {
      scheduleCompletion(() -> fail(refreshGeneration, exception));
    }
  }

  private String formatPoints(int points) {
    // With US grouping, 1234567 becomes "1,234,567", followed by a space and the currency name for
    // that amount when the name is not blank.
    String number = NumberFormat.getIntegerInstance(Locale.US).format(points);
    String currencyName = api.getCurrencyName(points);
    return currencyName == null || currencyName.isBlank() ? number : number + " " + currencyName;
  }

  private void scheduleCompletion(Runnable completion) {
    // After close nothing is queued; if the scheduler refuses the task, the refusal is logged at
    // FINE only when close has not run.
    if (closed) {
      return;
    }
    try {
      Bukkit.getScheduler().runTask(plugin, completion);
    } catch (IllegalPluginAccessException exception) {
      if (!closed) {
        plugin.getLogger().log(Level.FINE,
            "PlayerPoints refresh completed after scheduling was no longer available.",
            exception);
      }
    }
  }

  private void publish(long refreshGeneration, List<LeaderboardEntry> entries) {
    ensureServerThread();
    if (!accept(refreshGeneration)) {
      return;
    }
    workerTask = null;
    running = false;
    cache.publish(new LeaderboardSnapshot(entries, Instant.now()));
    notifyCacheChanged();
  }

  private void fail(long refreshGeneration, Throwable exception) {
    ensureServerThread();
    if (!accept(refreshGeneration)) {
      return;
    }
    workerTask = null;
    running = false;
    String detail =
        exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
    // Records the message and leaves the earlier snapshot in place.
    cache.fail(detail);
    plugin.getLogger().warning(
        "PlayerPoints leaderboard refresh failed; its previous successful cache was kept. " + detail);
    plugin.getLogger().log(Level.FINE, "PlayerPoints leaderboard refresh failure", exception);
    notifyCacheChanged();
  }

  private boolean accept(long refreshGeneration) {
    return !closed && running && generation == refreshGeneration;
  }

  private void notifyCacheChanged() {
    try {
      cacheChangedListener.run();
    } catch (RuntimeException exception) {
      plugin.getLogger().log(Level.WARNING,
          "The PlayerPoints cache changed, but an open menu could not be refreshed.", exception);
    }
  }

  private static void ensureServerThread() {
    if (!Bukkit.isPrimaryThread()) {
      throw new IllegalStateException(
          "PlayerPoints refresh state must be changed on the server thread");
    }
  }

  @Override
  public void close() {
    closed = true;
    // A completion already queued on the server thread then fails accept on its generation as well
    // as on the closed flag.
    generation++;
    if (refreshTrigger != null) {
      refreshTrigger.cancel();
      refreshTrigger = null;
    }
    if (workerTask != null) {
      workerTask.cancel();
      workerTask = null;
    }
    running = false;
    // Without this, a status reader would keep reporting REFRESHING after shutdown.
    cache.cancelRefresh();
  }
}
