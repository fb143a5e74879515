/*
 * Maps the optional target argument of the refresh subcommand to leaderboard types; availability
 * is checked by the caller.
 */
package dev.tordatro.betterbaltop.command;

import dev.tordatro.betterbaltop.leaderboard.LeaderboardType;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

enum RefreshTarget {
    ALL,
    ECONOMY,
    POINTS;

    static Optional<RefreshTarget> parse(String value) {
        try {
            // Case-insensitive, so "points" and "Points" both give POINTS; any other name yields
            // empty instead of throwing.
            return Optional.of(RefreshTarget.valueOf(value.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    List<LeaderboardType> types() {
        return switch (this) {
            // ALL always lists both types, economy first.
            case ALL -> List.of(LeaderboardType.ECONOMY, LeaderboardType.PLAYER_POINTS);
            case ECONOMY -> List.of(LeaderboardType.ECONOMY);
            case POINTS -> List.of(LeaderboardType.PLAYER_POINTS);
        };
    }
}
