/*
 * Copies the entries into an unmodifiable list, so changes to the caller's list never reach the
 * snapshot; List.copyOf rejects null lists and elements.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

/** One immutable, completed leaderboard reconstruction. */
public record LeaderboardSnapshot(List<LeaderboardEntry> entries, Instant updatedAt) {
  public LeaderboardSnapshot {
    entries = List.copyOf(entries);
    Objects.requireNonNull(updatedAt, "updatedAt");
  }
}
