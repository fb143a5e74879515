/*
 * Turns a view's cache fields into one display state plus the entry count and update time of the
 * current snapshot.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.time.Instant;

/** Renderer-independent cache status for a leaderboard view. */
public record LeaderboardStatus(
    LeaderboardType type,
    String sourceName,
    LeaderboardStatus.State state,
    int entryCount,
    Instant updatedAt) {
  public static LeaderboardStatus from(LeaderboardView view) {
    LeaderboardCache cache = view.cache();
    LeaderboardSnapshot snapshot = cache.snapshot().orElse(null);
    State state;
    // An active refresh takes precedence over everything else. Otherwise a snapshot with a failure
    // is STALE, a snapshot alone is READY, a failure alone is UNAVAILABLE, and neither is WAITING.
    // The count and time still come from the old snapshot while a refresh is in progress.
    if (cache.refreshInProgress()) {
      state = State.REFRESHING;
    } else if (snapshot != null && cache.lastFailure().isPresent()) {
      state = State.STALE;
    } else if (snapshot != null) {
      state = State.READY;
    } else if (cache.lastFailure().isPresent()) {
      state = State.UNAVAILABLE;
    } else {
      state = State.WAITING;
    }
    return new LeaderboardStatus(
        view.type(),
        view.sourceName(),
        state,
        snapshot == null ? 0 : snapshot.entries().size(),
        snapshot == null ? null : snapshot.updatedAt());
  }

  public enum State {
    WAITING,
    REFRESHING,
    READY,
    STALE,
    UNAVAILABLE
  }
}
