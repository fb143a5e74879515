package dev.tordatro.betterbaltop.leaderboard.source;

import org.bukkit.OfflinePlayer;

/**
 * Read-only source of balances the leaderboard ranks against.
 */
public interface LeaderboardSource {

    /** Whether the economy reports an account for the player. */
    boolean hasAccount(OfflinePlayer player);

    /** The player's current balance. */
    double balance(OfflinePlayer player);

    /** The balance as a presentable string, using the economy's own formatting. */
    String format(double balance);

    /** Human-readable name of the economy backing the source. */
    String name();
}
