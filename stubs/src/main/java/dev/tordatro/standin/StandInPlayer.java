// Stand-in for a Paper player (see README.md): what reaches the player is printed on the console.
package dev.tordatro.standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    /** The player's own inventory, the top of the view while no menu is open. */
    private final InventoryView ownView;
    private InventoryView view;
    final Map<String, Boolean> permissions = new HashMap<>();
    boolean online;
    boolean known;
    boolean op;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The UUID that an offline-mode server gives the name.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Inventory own = new StandInInventory(null, 5, Component.text("Crafting"));
        this.ownView = () -> own;
        this.view = ownView;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.getOrDefault(node, server.permissionDefault(node, op));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + StandInServer.plain(message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[to " + name + "] sound " + sound + " at volume " + volume + ", pitch " + pitch);
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    /** The skin of a player who is on the server. */
    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInProfile(id, name, true);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = () -> inventory;
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        view = ownView;
    }
}
