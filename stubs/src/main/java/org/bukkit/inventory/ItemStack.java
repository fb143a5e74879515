// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final Map<DataComponentType, Object> data = new HashMap<>();
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy, as on Paper: changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() {
        Meta copy = new Meta();
        copy.name = meta.name;
        copy.lore = meta.lore;
        return copy;
    }

    /**
     * The given object is kept as is, unlike Paper, which copies it, so later changes to that meta
     * still reach this item; this also returns true for any meta.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = (Meta) meta;
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        return (T) data.get(type);
    }

    public <T> void setData(DataComponentType.Valued<T> type, T value) {
        data.put(type, value);
    }

    private static final class Meta implements ItemMeta {
        private Component name;
        private List<Component> lore;

        @Override
        public Component displayName() {
            return name;
        }

        @Override
        public void displayName(Component name) {
            this.name = name;
        }

        @Override
        public List<Component> lore() {
            return lore;
        }

        @Override
        public void lore(List<? extends Component> lore) {
            this.lore = lore == null ? null : List.copyOf(lore);
        }
    }
}
