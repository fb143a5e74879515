// Stand-in for Vault's API (see README.md): only the members that BetterBaltop calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String getName();

    boolean hasAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    String format(double amount);
}
