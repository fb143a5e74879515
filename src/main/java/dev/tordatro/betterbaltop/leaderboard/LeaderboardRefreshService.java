/*
 * Rebuilds the leaderboard from every known player on the server thread, spreading the balance
 * reads across ticks. startRefresh collects the distinct offline and online players. A timer then
 * calls processBatch once per tick; each call reads accountsPerTick players and keeps the best
 * maximumEntries in a bounded heap. When the last candidate has been read, the heap is ranked and
 * published as one snapshot. A RuntimeException instead goes to failRefresh, which keeps the old
 * snapshot. The working fields exist only for a running scan and are cleared when it ends.
 */
package dev.tordatro.betterbaltop.leaderboard;

import dev.tordatro.betterbaltop.config.PluginSettings;
import dev.tordatro.betterbaltop.leaderboard.source.LeaderboardSource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Incrementally reconstructs a leaderboard on the server thread and publishes one snapshot. */
public final class LeaderboardRefreshService implements AutoCloseable {
  private final JavaPlugin plugin;
  private final LeaderboardSource source;
  private final LeaderboardCache cache;
  private final PluginSettings settings;
  private BukkitTask refreshTrigger;
  private BukkitTask batchTask;
  private List<OfflinePlayer> candidates = List.of();
  /**
   * Ordered by the reversed ranking, so its head is the lowest-ranked kept entry and is the first
   * to be evicted.
   */
  private PriorityQueue<LeaderboardEntry> topEntries;
  /**
   * Index of the next candidate to read; it carries over between batch runs.
   */
  private int candidateIndex;
  private boolean running;
  private Runnable cacheChangedListener = () -> {};

  public LeaderboardRefreshService(
      JavaPlugin plugin,
      LeaderboardSource source,
      LeaderboardCache cache,
      PluginSettings settings) {
    this.plugin = plugin;
    this.source = source;
    this.cache = cache;
    this.settings = settings;
  }

  public void start() {
    ensureServerThread();
    long periodTicks = settings.refreshIntervalSeconds() * 20L;
    // The first scan comes after 20 ticks, and later ones every refreshIntervalSeconds times 20
    // ticks.
    refreshTrigger = Bukkit.getScheduler().runTaskTimer(plugin, this::startRefresh, 20L, periodTicks);
  }

  /**
   * Runs a notification after every cache publication, including failures that preserve stale data.
   */
  public void onCacheChanged(Runnable listener) {
    this.cacheChangedListener = listener;
  }

  /**
   * Starts an immediate scan unless one is already in progress.
   *
   * @return {@code true} when a new refresh was scheduled
   */
  public boolean requestRefresh() {
    ensureServerThread();
    if (running) {
      return false;
    }
    startRefresh();
    return true;
  }

  private void startRefresh() {
    ensureServerThread();
    if (running) {
      return;
    }
    running = true;
    cache.beginRefresh();
    // maximumEntries is only the initial capacity; retainIfRanked keeps the size at or below it.
    topEntries =
        new PriorityQueue<>(
            settings.maximumEntries(), LeaderboardRanking.order().reversed());
    candidateIndex = 0;
    try {
      candidates = knownPlayers();
      // With no players, an empty snapshot is published at once and no batch timer is started.
      if (candidates.isEmpty()) {
        completeRefresh();
        return;
      }
      // A delay of 0 and a period of 1 run processBatch on every tick until completeRefresh or
      // failRefresh cancels it.
      batchTask = Bukkit.getScheduler().runTaskTimer(plugin, this::processBatch, 0L, 1L);
    } catch (RuntimeException exception) {
      failRefresh(exception);
    }
  }

  private List<OfflinePlayer> knownPlayers() {
    // For a player in both lists, the online Player object replaces the offline one but keeps its
    // position, because put on an existing LinkedHashMap key keeps the insertion order.
    Map<UUID, OfflinePlayer> unique = new LinkedHashMap<>();
    for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
      unique.put(player.getUniqueId(), player);
    }
    for (Player player : Bukkit.getOnlinePlayers()) {
      unique.put(player.getUniqueId(), player);
    }
    return List.copyOf(unique.values());
  }

  private void processBatch() {
    ensureServerThread();
    try {
      // With 250 candidates and 100 per tick, the runs read 0–99, 100–199 and 200–249, and the
      // third run completes the scan.
      int batchEnd = Math.min(candidateIndex + settings.accountsPerTick(), candidates.size());
      while (candidateIndex < batchEnd) {
        collect(candidates.get(candidateIndex));
        candidateIndex++;
      }
      if (candidateIndex >= candidates.size()) {
        completeRefresh();
      }
    } catch (RuntimeException exception) {
      failRefresh(exception);
    }
  }

  private void collect(OfflinePlayer player) {
    if (!source.hasAccount(player)) {
      return;
    }
    double balance = source.balance(player);
    // A NaN or infinite balance aborts the whole refresh rather than being ranked.
    if (!Double.isFinite(balance)) {
      throw new IllegalStateException(
          "The economy returned a non-finite balance for " + player.getUniqueId());
    }
    // == treats -0.0 as equal to 0.0, so a negative zero is hidden as well.
    if (!settings.showZeroBalances() && balance == 0D) {
      return;
    }
    String formatted = source.format(balance);
    if (formatted == null || formatted.isBlank()) {
      throw new IllegalStateException("The economy returned an empty formatted balance");
    }
    retainIfRanked(
        new LeaderboardEntry(player.getUniqueId(), knownName(player), balance, formatted));
  }

  private void retainIfRanked(LeaderboardEntry entry) {
    if (topEntries.size() < settings.maximumEntries()) {
      topEntries.add(entry);
      return;
    }

    LeaderboardEntry lowestRanked = topEntries.peek();
    // An entry replaces the head only if it ranks strictly ahead of it. With the heap full and the
    // head at 50, a new 50 whose name sorts later is dropped.
    if (LeaderboardRanking.order().compare(entry, lowestRanked) < 0) {
      topEntries.poll();
      topEntries.add(entry);
    }
  }

  private void completeRefresh() {
    cancelBatchTask();
    LeaderboardSnapshot snapshot =
        new LeaderboardSnapshot(
            LeaderboardRanking.rank(new ArrayList<>(topEntries), settings.maximumEntries()),
            Instant.now());
    cache.publish(snapshot);
    running = false;
    clearWorkingState();
    notifyCacheChanged();
  }

  private void failRefresh(RuntimeException exception) {
    cancelBatchTask();
    String detail =
        exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
    cache.fail(detail);
    running = false;
    clearWorkingState();
    // A failed refresh keeps the last successful snapshot in the cache.
    plugin
        .getLogger()
        .warning("Leaderboard refresh failed; the previous successful cache was kept. " + detail);
    plugin.getLogger().log(Level.FINE, "Leaderboard refresh failure", exception);
    notifyCacheChanged();
  }

  private void cancelBatchTask() {
    if (batchTask != null) {
      batchTask.cancel();
      batchTask = null;
    }
  }

  private void notifyCacheChanged() {
    try {
      cacheChangedListener.run();
    } catch (RuntimeException exception) {
      plugin
          .getLogger()
          .log(Level.WARNING, "The leaderboard cache changed, but an open menu could not be refreshed.", exception);
    }
  }

  private void clearWorkingState() {
    candidates = List.of();
    topEntries = null;
    candidateIndex = 0;
  }

  private static String knownName(OfflinePlayer player) {
    String name = player.getName();
    if (name != null && !name.isBlank()) {
      return name;
    }
    // Without a usable name, the label is "Unknown-" followed by the first eight characters of the
    // UUID string.
    return "Unknown-" + player.getUniqueId().toString().substring(0, 8);
  }

  private static void ensureServerThread() {
    if (!Bukkit.isPrimaryThread()) {
      throw new IllegalStateException("Leaderboard refresh work must run on the server thread");
    }
  }

  @Override
  public void close() {
    if (refreshTrigger != null) {
      refreshTrigger.cancel();
      refreshTrigger = null;
    }
    cancelBatchTask();
    // Unlike completion or failure, close does not notify the listener; it only clears the cache's
    // in-progress flag.
    running = false;
    clearWorkingState();
    cache.cancelRefresh();
  }
}
