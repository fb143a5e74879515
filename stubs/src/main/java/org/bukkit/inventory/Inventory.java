// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.inventory;

public interface Inventory {
    InventoryHolder getHolder();

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    void clear(int slot);
}
