// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
