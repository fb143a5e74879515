package dev.tordatro.betterbaltop.leaderboard;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * The set of leaderboard integrations available for the current server installation. The economy
 * view is mandatory; every other integration is optional.
 */
public final class LeaderboardViews {
  private final Map<LeaderboardType, LeaderboardView> views;

  public LeaderboardViews(Collection<LeaderboardView> availableViews) {
    EnumMap<LeaderboardType, LeaderboardView> indexed = new EnumMap<>(LeaderboardType.class);
    for (LeaderboardView view : availableViews) {
      Objects.requireNonNull(view, "view");
      // A type may appear once; a second view for it is rejected.
      if (indexed.put(view.type(), view) != null) {
        throw new IllegalArgumentException("Duplicate leaderboard type " + view.type());
      }
    }
    // Economy must exist, since view() falls back to it.
    if (!indexed.containsKey(LeaderboardType.ECONOMY)) {
      throw new IllegalArgumentException("The economy leaderboard is required");
    }
    this.views = Map.copyOf(indexed);
  }

  /** Returns the requested view, or the mandatory economy view when it is unavailable. */
  public LeaderboardView view(LeaderboardType type) {
    // Unknown or unavailable types silently fall back to the economy view.
    return views.getOrDefault(type, views.get(LeaderboardType.ECONOMY));
  }

  public boolean available(LeaderboardType type) {
    return views.containsKey(type);
  }

  public Collection<LeaderboardView> availableViews() {
    // Ordered by enum declaration, not by constructor input order.
    return Arrays.stream(LeaderboardType.values())
        .filter(views::containsKey)
        .map(views::get)
        .toList();
  }

  /** Returns the other enabled leaderboard when it exists. */
  public Optional<LeaderboardType> alternate(LeaderboardType current) {
    // Only two types exist, so the alternate exists only when PlayerPoints is installed.
    if (!available(LeaderboardType.PLAYER_POINTS)) {
      return Optional.empty();
    }
    return Optional.of(
        current == LeaderboardType.PLAYER_POINTS
            ? LeaderboardType.ECONOMY
            : LeaderboardType.PLAYER_POINTS);
  }
}
