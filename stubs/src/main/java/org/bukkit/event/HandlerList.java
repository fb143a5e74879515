// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.event;

import dev.tordatro.standin.StandInServer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    public static void unregisterAll(Plugin plugin) {
        ((StandInServer) Bukkit.getServer()).unregisterAll(plugin);
    }
}
