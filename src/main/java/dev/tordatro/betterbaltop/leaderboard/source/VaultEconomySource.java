/*
 * Adapts a Vault economy to the leaderboard's balance source by passing each account, balance and
 * formatting query straight to the wrapped economy, while reporting a fixed name.
 */
package dev.tordatro.betterbaltop.leaderboard.source;

import java.util.Objects;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

/** {@link LeaderboardSource} backed by a Vault {@link Economy}. */
public final class VaultEconomySource implements LeaderboardSource {

    private final Economy economy;

    public VaultEconomySource(Economy economy) {
        // Rejecting null here lets every delegating method use the economy without its own check.
        this.economy = Objects.requireNonNull(economy, "economy");
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return economy.hasAccount(player);
    }

    @Override
    public double balance(OfflinePlayer player) {
        return economy.getBalance(player);
    }

    @Override
    public String format(double balance) {
        return economy.format(balance);
    }

    @Override
    public String name() {
        // Constant, whichever economy plugin sits behind Vault.
        return "Vault";
    }
}
