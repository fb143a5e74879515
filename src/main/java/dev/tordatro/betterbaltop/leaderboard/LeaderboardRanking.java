/*
 * Sorts entries by amount descending, then by player name ignoring case, then by UUID, and keeps
 * the first maximumEntries. Equal balances therefore always come out in the same order.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.util.Comparator;
import java.util.List;

/** Deterministic ranking algorithm shared by all leaderboard integrations. */
public final class LeaderboardRanking {
  private static final Comparator<LeaderboardEntry> ORDER =
      Comparator.comparingDouble(LeaderboardEntry::amount)
          .reversed()
          .thenComparing(LeaderboardEntry::playerName, String.CASE_INSENSITIVE_ORDER)
          .thenComparing(LeaderboardEntry::playerId);

  private LeaderboardRanking() {}

  /** Returns balance descending, then player name and UUID. */
  static Comparator<LeaderboardEntry> order() {
    return ORDER;
  }

  public static List<LeaderboardEntry> rank(List<LeaderboardEntry> entries, int maximumEntries) {
    if (maximumEntries < 1) {
      throw new IllegalArgumentException("maximumEntries must be positive");
    }
    // Given five entries and a maximum of 3, the three highest are kept; "alice" and "Bob" tied at
    // 100 put alice first.
    return entries.stream().sorted(ORDER).limit(maximumEntries).toList();
  }
}
