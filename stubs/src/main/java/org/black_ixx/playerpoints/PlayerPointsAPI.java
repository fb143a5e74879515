// Stand-in for PlayerPoints' API (see README.md): only the members that BetterBaltop calls.
package org.black_ixx.playerpoints;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.black_ixx.playerpoints.models.SortedPlayer;

/** Keeps every player's points in memory; its storage closes when the plug-in is disabled. */
public class PlayerPointsAPI {
    private final PlayerPoints plugin;
    private final Map<UUID, SortedPlayer> points = new ConcurrentHashMap<>();

    PlayerPointsAPI(PlayerPoints plugin) {
        this.plugin = plugin;
    }

    /** Sets a player's points; the stand-in console's points line calls it. */
    public void set(UUID playerId, String name, int amount) {
        points.put(playerId, new SortedPlayer(playerId, name, amount));
    }

    public List<SortedPlayer> getTopSortedPoints(int limit) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("The PlayerPoints storage is closed");
        }
        return points.values().stream()
                .sorted(Comparator.comparingInt(SortedPlayer::getPoints).reversed())
                .limit(limit)
                .toList();
    }

    public String getCurrencyName(int amount) {
        return amount == 1 ? "Point" : "Points";
    }
}
