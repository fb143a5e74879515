// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    PlayerProfile getPlayerProfile();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
