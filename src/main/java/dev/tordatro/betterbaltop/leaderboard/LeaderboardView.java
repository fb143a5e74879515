package dev.tordatro.betterbaltop.leaderboard;

import java.util.Objects;

/**
 * A read-only view paired with the integration-owned refresh state for one leaderboard type.
 */
public record LeaderboardView(LeaderboardType type, LeaderboardCache cache, String sourceName) {
  public LeaderboardView {
    Objects.requireNonNull(type, "type");
    Objects.requireNonNull(cache, "cache");
    // All three parts are required; a null cache would break status reads.
    Objects.requireNonNull(sourceName, "sourceName");
  }
}
