/*
 * Turns a PlayerPoints top list into leaderboard entries. It drops rows with no UUID, a blank name
 * or a name starting with "*", zero balances when they are hidden, and rows whose formatted text
 * is null or blank. The shared ranking then sets the final order and size cap, whatever order
 * PlayerPoints returned.
 */
package dev.tordatro.betterbaltop.integration.playerpoints;

import dev.tordatro.betterbaltop.leaderboard.LeaderboardEntry;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardRanking;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

import org.black_ixx.playerpoints.models.SortedPlayer;

/** Converts a PlayerPoints ranking into the shared immutable presentation model. */
final class PlayerPointsEntryMapper {
  private PlayerPointsEntryMapper() {}

  static List<LeaderboardEntry> map(
      List<SortedPlayer> players,
      boolean showZeroBalances,
      int maximumEntries,
      IntFunction<String> formatter) {
    Objects.requireNonNull(players, "players");
    Objects.requireNonNull(formatter, "formatter");

    // The capacity is only a hint, but a maximumEntries below zero makes the ArrayList constructor
    // throw here before rank can reject it.
    List<LeaderboardEntry> entries = new ArrayList<>(Math.min(players.size(), maximumEntries));
    for (SortedPlayer player : players) {
      if (player == null || player.getUniqueId() == null) {
        continue;
      }
      String username = player.getUsername();
      if (username == null || username.isBlank() || username.startsWith("*")) {
        continue;
      }
      int points = player.getPoints();
      if (!showZeroBalances && points == 0) {
        continue;
      }
      String formatted = formatter.apply(points);
      if (formatted != null && !formatted.isBlank()) {
        entries.add(new LeaderboardEntry(player.getUniqueId(), username, points, formatted));
      }
    }
    return LeaderboardRanking.rank(entries, maximumEntries);
  }
}
