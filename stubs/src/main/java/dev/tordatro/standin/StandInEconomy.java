// Stand-in for a Vault economy provider (see README.md): accounts and balances kept in memory.
package dev.tordatro.standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

final class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    void set(UUID playerId, double amount) {
        balances.put(playerId, amount);
    }

    @Override
    public String getName() {
        return "StandInEconomy";
    }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        return balances.containsKey(player.getUniqueId());
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    @Override
    public String format(double amount) {
        // The format is fixed here: 1234.5 gives $1,234.50. Real economy plug-ins format by their
        // own settings.
        return String.format(Locale.US, "$%,.2f", amount);
    }
}
