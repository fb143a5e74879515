/*
 * Unit checks for the leaderboard rules: ranking order and cut-off, 28-entry pages and page
 * clamping, the status each cache state yields, and which view sets LeaderboardViews accepts and
 * what they offer.
 */
package dev.tordatro.betterbaltop.leaderboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LeaderboardRulesTest {
  private static LeaderboardEntry entry(String id, String name, double amount) {
    return new LeaderboardEntry(UUID.fromString(id), name, amount, Double.toString(amount));
  }

  @Test
  void rankingBreaksTiesByNameWithoutCaseThenByUuidAndKeepsTheTop() {
    LeaderboardEntry low = entry("00000000-0000-0000-0000-000000000001", "Zed", 1);
    LeaderboardEntry bob = entry("00000000-0000-0000-0000-000000000009", "bob", 5);
    LeaderboardEntry bobLaterId = entry("00000000-0000-0000-0000-00000000000a", "Bob", 5);
    LeaderboardEntry adam = entry("00000000-0000-0000-0000-00000000000b", "Adam", 5);

    // The three 5s all outrank Zed's 1. Adam comes first by name, and bob precedes Bob only
    // because UUID ...09 sorts before ...0a. The input is given out of order.
    assertEquals(List.of(adam, bob, bobLaterId, low),
        LeaderboardRanking.rank(List.of(low, bobLaterId, bob, adam), 10));
    assertEquals(List.of(adam, bob), LeaderboardRanking.rank(List.of(low, bobLaterId, bob, adam), 2));
    // A limit of zero is rejected.
    assertThrows(IllegalArgumentException.class, () -> LeaderboardRanking.rank(List.of(adam), 0));
  }

  @Test
  void pagesHoldTwentyEightEntriesAndOutOfRangePagesClamp() {
    // Zero entries still make one page, while 29 need two.
    assertEquals(1, Pagination.pageCount(0));
    assertEquals(1, Pagination.pageCount(28));
    assertEquals(2, Pagination.pageCount(29));
    List<Integer> entries = Collections.nCopies(29, 7);
    assertEquals(28, Pagination.page(entries, 0).size());
    // Page 9 of 29 entries clamps to the last page, which holds the one leftover entry, and page 0
    // gives the first 28.
    assertEquals(1, Pagination.page(entries, 9).size());
    assertEquals(
        new LeaderboardSelection(LeaderboardType.ECONOMY, 2),
        new LeaderboardSelection(LeaderboardType.ECONOMY, 5).clamp(29));
    assertEquals(
        new LeaderboardSelection(LeaderboardType.ECONOMY, 1),
        new LeaderboardSelection(LeaderboardType.ECONOMY, 2).clamp(0));
  }

  @Test
  void statusFollowsTheCache() {
    var cache = new LeaderboardCache();
    var view = new LeaderboardView(LeaderboardType.ECONOMY, cache, "Vault");
    assertEquals(LeaderboardStatus.State.WAITING, LeaderboardStatus.from(view).state());
    cache.beginRefresh();
    assertEquals(LeaderboardStatus.State.REFRESHING, LeaderboardStatus.from(view).state());
    // A failure before any publish is UNAVAILABLE. The same failure after a publish is STALE and
    // keeps the old count and time.
    cache.fail("down");
    assertEquals(LeaderboardStatus.State.UNAVAILABLE, LeaderboardStatus.from(view).state());
    cache.publish(new LeaderboardSnapshot(List.of(entry("00000000-0000-0000-0000-000000000001", "A", 1)),
        Instant.EPOCH));
    assertEquals(LeaderboardStatus.State.READY, LeaderboardStatus.from(view).state());
    cache.beginRefresh();
    cache.fail("down");
    LeaderboardStatus stale = LeaderboardStatus.from(view);
    assertEquals(LeaderboardStatus.State.STALE, stale.state());
    assertEquals(1, stale.entryCount());
    assertEquals(Instant.EPOCH, stale.updatedAt());
  }

  @Test
  void viewsNeedTheEconomyAndOfferAnAlternateOnlyWithPlayerPoints() {
    var economy = new LeaderboardView(LeaderboardType.ECONOMY, new LeaderboardCache(), "Vault");
    var points = new LeaderboardView(LeaderboardType.PLAYER_POINTS, new LeaderboardCache(), "PlayerPoints");

    var economyOnly = new LeaderboardViews(List.of(economy));
    // An economy-only set asked for points falls back to the economy view and offers no alternate.
    assertEquals(economy, economyOnly.view(LeaderboardType.PLAYER_POINTS));
    assertFalse(economyOnly.available(LeaderboardType.PLAYER_POINTS));
    assertEquals(Optional.empty(), economyOnly.alternate(LeaderboardType.ECONOMY));

    var both = new LeaderboardViews(List.of(points, economy));
    // Economy comes first in availableViews, whatever the input order.
    assertEquals(List.of(economy, points), both.availableViews());
    assertEquals(Optional.of(LeaderboardType.PLAYER_POINTS), both.alternate(LeaderboardType.ECONOMY));
    assertEquals(Optional.of(LeaderboardType.ECONOMY), both.alternate(LeaderboardType.PLAYER_POINTS));

    // The economy view is required, and each type may appear only once.
    assertThrows(IllegalArgumentException.class, () -> new LeaderboardViews(List.of(points)));
    assertThrows(IllegalArgumentException.class, () -> new LeaderboardViews(List.of(economy, economy)));
  }
}
