// Stand-in for PlayerPoints' API (see README.md): only the members that BetterBaltop calls.
package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

/** The PlayerPoints plug-in, which the stand-in server installs unless told not to. */
public class PlayerPoints extends JavaPlugin {
    private final PlayerPointsAPI api = new PlayerPointsAPI(this);

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
