package dev.tordatro.betterbaltop.leaderboard;

/** Stable identity of each concrete leaderboard integration. */
public enum LeaderboardType {
  /**
   * Declaration order sets the order of availableViews.
   */
  ECONOMY,
  PLAYER_POINTS
}
