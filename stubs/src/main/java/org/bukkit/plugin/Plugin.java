// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

public interface Plugin {
    PluginMeta getPluginMeta();

    boolean isEnabled();
}
