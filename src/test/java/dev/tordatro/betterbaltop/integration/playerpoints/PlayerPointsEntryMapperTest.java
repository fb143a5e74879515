/*
 * Feeds PlayerPointsEntryMapper a fixed list of rows and checks which rows become entries, how
 * they are formatted, and how the zero-points setting and the entry cap apply.
 */
package dev.tordatro.betterbaltop.integration.playerpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.tordatro.betterbaltop.leaderboard.LeaderboardEntry;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.black_ixx.playerpoints.models.SortedPlayer;
import org.junit.jupiter.api.Test;

class PlayerPointsEntryMapperTest {
  private static final UUID ALICE = UUID.randomUUID();
  private static final UUID ZERO = UUID.randomUUID();

  /**
   * Only Alice and Zero can survive. The null row, the null UUID, the blank name, the *Total row,
   * and Blank, whose 8 points format to an empty string, are all dropped.
   */
  private static final List<SortedPlayer> ROWS = Arrays.asList(
      null,
      new SortedPlayer(null, "NoId", 9),
      new SortedPlayer(UUID.randomUUID(), " ", 9),
      new SortedPlayer(UUID.randomUUID(), "*Total", 9),
      new SortedPlayer(UUID.randomUUID(), "Blank", 8),
      new SortedPlayer(ZERO, "Zero", 0),
      new SortedPlayer(ALICE, "Alice", 12_345));

  private static List<LeaderboardEntry> map(boolean showZeroBalances, int maximumEntries) {
    return PlayerPointsEntryMapper.map(
        ROWS, showZeroBalances, maximumEntries, points -> points == 8 ? "" : points + " pts");
  }

  @Test
  void skipsRowsThatCannotBeShownAndFormatsTheRest() {
    assertEquals(List.of(new LeaderboardEntry(ALICE, "Alice", 12_345, "12345 pts")), map(false, 10));
  }

  @Test
  void zeroPointsShowWhenAskedAndTheLimitApplies() {
    assertEquals(List.of("Alice", "Zero"), map(true, 10).stream().map(LeaderboardEntry::playerName).toList());
    // A cap of one keeps just the leader, Alice.
    assertEquals(1, map(true, 1).size());
  }
}
