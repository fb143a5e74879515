package dev.tordatro.betterbaltop.leaderboard;

import java.util.UUID;

/** One ranked player: the amount orders the ranking and the formatted amount is what is shown. */
public record LeaderboardEntry(UUID playerId, String playerName, double amount, String formattedAmount) {}
