/*
 * Pairs a type with a one-based page; switchTo resets to page 1, and clamp pulls the page into
 * range, so page 5 with 30 entries becomes 2.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.util.Objects;

/** A player's current source and one-based page. */
public record LeaderboardSelection(LeaderboardType type, int page) {
  public LeaderboardSelection {
    Objects.requireNonNull(type, "type");
    if (page < 1) {
      throw new IllegalArgumentException("page must be positive");
    }
  }

  public LeaderboardSelection switchTo(LeaderboardType target) {
    return new LeaderboardSelection(target, 1);
  }

  public LeaderboardSelection clamp(int entryCount) {
    return new LeaderboardSelection(type, Pagination.clampPage(page, entryCount));
  }
}
