// Stand-in for a Paper inventory (see README.md): a holder, a title and its slots.
package dev.tordatro.standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        // Keeps this very stack; Paper stores a copy, so later edits don't change Paper's slot.
        items[slot] = item;
    }

    @Override
    public void clear(int slot) {
        items[slot] = null;
    }
}
