/*
 * Ties an inventory to the leaderboard selection it was drawn for. The holder is built first with
 * the selection and is then given its inventory through inventory(Inventory). Until that call,
 * getInventory returns null.
 */
package dev.tordatro.betterbaltop.gui;

import dev.tordatro.betterbaltop.leaderboard.LeaderboardSelection;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Marks a BetterBaltop menu and remembers the selection it was drawn for. */
final class BetterBaltopMenuHolder implements InventoryHolder {
    private final LeaderboardSelection selection;
    private Inventory inventory;

    BetterBaltopMenuHolder(LeaderboardSelection selection) {
        this.selection = selection;
    }

    LeaderboardSelection selection() {
        return selection;
    }

    void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
