// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean leftClick;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, boolean leftClick) {
        super(view, who);
        this.rawSlot = rawSlot;
        this.leftClick = leftClick;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        return leftClick;
    }
}
