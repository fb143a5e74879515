// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
