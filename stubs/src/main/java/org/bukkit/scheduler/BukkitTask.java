// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
