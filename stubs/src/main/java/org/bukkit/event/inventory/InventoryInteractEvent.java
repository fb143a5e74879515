// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent {
    private final InventoryView view;
    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view, HumanEntity who) {
        this.view = view;
        this.who = who;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * This stores a plain flag, while Bukkit records cancelling as the event's result.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
