/*
 * Builds a 54-slot chest menu showing one page of a cached leaderboard snapshot and reacts to
 * clicks on its navigation and switch buttons. open reads the view's current snapshot and clamps
 * the requested page against its entry count. It then fills the frame with glass panes and places
 * entry heads or a loading, unavailable or empty marker, plus paging arrows, an information clock
 * and an optional switch button. Each inventory carries a BetterBaltopMenuHolder with the
 * selection it shows, and the click handler reads it back, checks it against the latest snapshot
 * and reopens the menu. All building must run on the server thread.
 */
package dev.tordatro.betterbaltop.gui;

import dev.tordatro.betterbaltop.config.MessageService;
import dev.tordatro.betterbaltop.config.PluginSettings;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardEntry;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardSelection;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardSnapshot;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardType;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardView;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardViews;
import dev.tordatro.betterbaltop.leaderboard.Pagination;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Renders and handles the standard 54-slot BetterBaltop leaderboard menu. */
public final class LeaderboardMenu implements Listener {
    /**
     * Six rows of nine slots. The bottom row runs from slot 45 to 53, so the arrows sit in its
     * corners with the information and switch buttons between them.
     */
    private static final int INVENTORY_SIZE = 54;
    private static final int PREVIOUS_SLOT = 45;
    private static final int INFORMATION_SLOT = 48;
    private static final int SWITCH_SLOT = 50;
    private static final int NEXT_SLOT = 53;
    /**
     * Slot 31 is also an entry slot, in the middle of the third entry row; the state marker goes
     * there only when no entries are placed.
     */
    private static final int STATE_SLOT = 31;
    /**
     * The inner seven columns of rows two to five, 28 slots in reading order. A slot's position in
     * this list equals the entry's index within its page, and populateEntries uses this length as
     * the page size for ranks.
     */
    private static final int[] ENTRY_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    /**
     * Formats in the server's default time zone and prints the zone name, so every player sees the
     * server's time.
     */
    private static final DateTimeFormatter UPDATED_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault());

    private final LeaderboardViews views;
    private final MessageService messages;
    private final PluginSettings settings;
    private final PlayerHeadProfileCache headProfiles;
    /**
     * Built once in the constructor and reused for every filler slot of every menu.
     */
    private final ItemStack filler;

    public LeaderboardMenu(
            LeaderboardViews views,
            MessageService messages,
            PluginSettings settings,
            PlayerHeadProfileCache headProfiles
    ) {
        this.views = views;
        this.messages = messages;
        this.settings = settings;
        this.headProfiles = headProfiles;
        this.filler = filler();
    }

    public void open(Player player, int requestedPage) {
        open(player, LeaderboardType.ECONOMY, requestedPage);
    }

    /**
     * ensureServerThread throws IllegalStateException when called off the server thread, before
     * any snapshot is read or inventory created.
     */
    public void open(Player player, LeaderboardType requestedType, int requestedPage) {
        ensureServerThread();

        LeaderboardView view = views.view(requestedType);
        // An absent snapshot is kept apart from one with no entries: both give entryCount 0, but
        // they show different markers below.
        LeaderboardSnapshot snapshot = view.cache().snapshot().orElse(null);
        int entryCount = snapshot == null ? 0 : snapshot.entries().size();
        // Clamping against the current entry count decides the page actually shown. That clamped
        // selection is also what the holder records for later clicks.
        LeaderboardSelection selection =
                new LeaderboardSelection(view.type(), requestedPage).clamp(entryCount);
        int page = selection.page();
        int pageCount = Pagination.pageCount(entryCount);

        // The holder must exist before createInventory so the inventory is tied to it, and it
        // receives the inventory afterwards; both listeners and the refresh methods recognise
        // menus by this holder type.
        BetterBaltopMenuHolder holder = new BetterBaltopMenuHolder(selection);
        Inventory inventory = Bukkit.createInventory(
                holder,
                INVENTORY_SIZE,
                messages.component(titlePath(view.type()), Map.of("page", Integer.toString(page))));
        holder.inventory(inventory);

        // Every slot is filled and then the entry area is emptied, so unused entry slots on a
        // short last page stay blank instead of showing glass.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
        for (int slot : ENTRY_SLOTS) {
            inventory.clear(slot);
        }

        // Exactly one case fills the middle: a state marker when there is no snapshot, an empty
        // marker when the snapshot has no entries, or otherwise the page's heads.
        if (snapshot == null) {
            inventory.setItem(STATE_SLOT, stateItem(view));
        } else if (snapshot.entries().isEmpty()) {
            inventory.setItem(STATE_SLOT, emptyItem(view.type()));
        } else {
            populateEntries(inventory, snapshot, selection);
        }

        // Arrows are placed only when a neighbouring page exists; on page 1 of 1 both corner slots
        // keep the filler.
        if (page > 1) {
            inventory.setItem(
                    PREVIOUS_SLOT,
                    item(
                            Material.ARROW,
                            messages.component("gui.controls.previous-name"),
                            messages.components(
                                    "gui.controls.previous-lore",
                                    Map.of("page", Integer.toString(page - 1)))));
        }
        if (page < pageCount) {
            inventory.setItem(
                    NEXT_SLOT,
                    item(
                            Material.ARROW,
                            messages.component("gui.controls.next-name"),
                            messages.components(
                                    "gui.controls.next-lore",
                                    Map.of("page", Integer.toString(page + 1)))));
        }

        // The information item is placed in every case, including before any snapshot exists, when
        // it shows the not-yet-updated text.
        inventory.setItem(INFORMATION_SLOT, informationItem(view, snapshot, page, pageCount, entryCount));
        // The switch button appears only when the views report an alternate type for this one;
        // otherwise slot 50 stays filler.
        views.alternate(view.type())
                .ifPresent(target -> inventory.setItem(SWITCH_SLOT, switchItem(target)));

        // Opening the new inventory replaces whatever the player had open, which is how page
        // changes and refreshes redraw the menu.
        player.openInventory(inventory);
    }

    private void populateEntries(
            Inventory inventory,
            LeaderboardSnapshot snapshot,
            LeaderboardSelection selection
    ) {
        List<LeaderboardEntry> pageEntries = Pagination.page(snapshot.entries(), selection.page());
        // Ranks continue across pages with ENTRY_SLOTS.length as the page size: page 3 starts at
        // (3 - 1) * 28 + 1 = 57.
        int firstRank = (selection.page() - 1) * ENTRY_SLOTS.length + 1;

        // The loop runs over the page's own entries, so a short last page fills only its first
        // slots. It requires Pagination.page to return no more entries than ENTRY_SLOTS holds.
        for (int index = 0; index < pageEntries.size(); index++) {
            int rank = firstRank + index;
            inventory.setItem(
                    ENTRY_SLOTS[index],
                    entryItem(pageEntries.get(index), rank, selection.type()));
        }
    }

    private ItemStack entryItem(LeaderboardEntry entry, int rank, LeaderboardType type) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        // The same formatted amount is offered under three keys, so balance and points templates
        // can each use their own name. Map.of rejects null values, so a null name or amount throws
        // here.
        Map<String, String> placeholders = Map.of(
                "rank", Integer.toString(rank),
                "player", entry.playerName(),
                "amount", entry.formattedAmount(),
                "balance", entry.formattedAmount(),
                "points", entry.formattedAmount());
        meta.displayName(messages.component(entryNamePath(rank), placeholders));

        List<Component> lore = new ArrayList<>();
        // Ranks 1 to 3 get an extra lore block ahead of the normal per-type lore, while other
        // ranks get only the normal lore.
        String specialLore = specialLorePath(rank, type);
        if (specialLore != null) {
            lore.addAll(messages.components(specialLore, placeholders));
        }
        lore.addAll(messages.components(entryLorePath(type), placeholders));
        meta.lore(lore);
        item.setItemMeta(meta);

        // The head cache may return a profile holding only the UUID and name while a texture
        // lookup is still running.
        item.setData(
                DataComponentTypes.PROFILE,
                headProfiles.profile(entry.playerId(), entry.playerName()));
        return item;
    }

    private ItemStack informationItem(
            LeaderboardView view,
            LeaderboardSnapshot snapshot,
            int page,
            int pageCount,
            int entryCount
    ) {
        // Without a snapshot, the configured not-yet-updated text is used, with "Not yet" passed
        // as its fallback.
        String updated = snapshot == null
                ? messages.plain("gui.states.not-yet-updated", "Not yet")
                : UPDATED_FORMAT.format(snapshot.updatedAt());
        Map<String, String> placeholders = Map.of(
                "page", Integer.toString(page),
                "pages", Integer.toString(pageCount),
                "entries", Integer.toString(entryCount),
                "source", view.sourceName(),
                "updated", updated);
        return item(
                Material.CLOCK,
                messages.component("gui.information.name", placeholders),
                messages.components("gui.information.lore", placeholders));
    }

    private ItemStack stateItem(LeaderboardView view) {
        // The unavailable barrier shows only when no refresh is running and a failure is recorded.
        // While a refresh runs, the loading marker shows even after an earlier failure.
        if (!view.cache().refreshInProgress() && !view.cache().lastFailure().isEmpty()) {
            return item(
                    Material.BARRIER,
                    messages.component("gui.states.unavailable-name"),
                    messages.components("gui.states.unavailable-lore", Map.of()));
        }
        // Points leaderboards use their own message keys, and every other type shares the economy
        // keys; emptyItem and titlePath follow the same split.
        String namePath = view.type() == LeaderboardType.PLAYER_POINTS
                ? "gui.states.points-loading-name"
                : "gui.states.loading-name";
        String lorePath = view.type() == LeaderboardType.PLAYER_POINTS
                ? "gui.states.points-loading-lore"
                : "gui.states.loading-lore";
        return item(
                Material.HOPPER,
                messages.component(namePath),
                messages.components(lorePath, Map.of()));
    }

    private ItemStack emptyItem(LeaderboardType type) {
        String namePath = type == LeaderboardType.PLAYER_POINTS
                ? "gui.states.points-empty-name"
                : "gui.states.empty-name";
        String lorePath = type == LeaderboardType.PLAYER_POINTS
                ? "gui.states.points-empty-lore"
                : "gui.states.empty-lore";
        return item(
                Material.PAPER,
                messages.component(namePath),
                messages.components(lorePath, Map.of()));
    }

    private static ItemStack item(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack filler() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // The empty display name means hovering a pane shows no item name.
        meta.displayName(Component.empty());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack switchItem(LeaderboardType target) {
        // Any target other than PLAYER_POINTS gets the gold economy button.
        if (target == LeaderboardType.PLAYER_POINTS) {
            return item(
                    Material.NETHER_STAR,
                    messages.component("gui.controls.switch-to-points-name"),
                    messages.components("gui.controls.switch-to-points-lore", Map.of()));
        }
        return item(
                Material.GOLD_INGOT,
                messages.component("gui.controls.switch-to-economy-name"),
                messages.components("gui.controls.switch-to-economy-lore", Map.of()));
    }

    private static String titlePath(LeaderboardType type) {
        return type == LeaderboardType.PLAYER_POINTS
                ? "gui.player-points-title"
                : "gui.title";
    }

    private static String entryLorePath(LeaderboardType type) {
        return type == LeaderboardType.PLAYER_POINTS
                ? "gui.entries.points-lore"
                : "gui.entries.balance-lore";
    }

    private static String entryNamePath(int rank) {
        // Ranks 1 to 3 each have their own name key, and ranks 4 and above share the standard one.
        return switch (rank) {
            case 1 -> "gui.entries.first-name";
            case 2 -> "gui.entries.second-name";
            case 3 -> "gui.entries.third-name";
            default -> "gui.entries.standard-name";
        };
    }

    private static String specialLorePath(int rank, LeaderboardType type) {
        // Only first place has a points-specific lore key, while second and third share keys
        // across types. The null for rank 4 and above tells entryItem to add no special lore.
        return switch (rank) {
            case 1 -> type == LeaderboardType.PLAYER_POINTS
                    ? "gui.entries.points-first-lore"
                    : "gui.entries.first-lore";
            case 2 -> "gui.entries.second-lore";
            case 3 -> "gui.entries.third-lore";
            default -> null;
        };
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof BetterBaltopMenuHolder holder)) {
            return;
        }

        // The event is cancelled before any other check, so no click moves items while the menu is
        // open, including clicks in the player's own inventory below it.
        event.setCancelled(true);
        // Non-players, clicks outside the window (negative raw slot), clicks in the lower
        // inventory and non-left clicks all stop here, after cancellation.
        if (!(event.getWhoClicked() instanceof Player player)
                || event.getRawSlot() < 0
                || event.getRawSlot() >= event.getView().getTopInventory().getSize()
                || !event.isLeftClick()) {
            return;
        }

        // Raw slots below the top size equal top inventory slot numbers, so they compare directly
        // with the button constants; all other slots do nothing.
        if (event.getRawSlot() != PREVIOUS_SLOT
                && event.getRawSlot() != NEXT_SLOT
                && event.getRawSlot() != SWITCH_SLOT) {
            return;
        }

        // The holder's selection is what was drawn, and the snapshot may have changed since then.
        LeaderboardSelection stored = holder.selection();
        LeaderboardView view = views.view(stored.type());
        int entryCount = view.cache().snapshot()
                .map(snapshot -> snapshot.entries().size())
                .orElse(0);
        int pageCount = Pagination.pageCount(entryCount);
        LeaderboardSelection current = stored.clamp(entryCount);
        // When the current entry count clamps the stored selection differently, the menu is
        // redrawn at the clamped selection and the click is dropped. This stops a button drawn for
        // old data from being acted on.
        if (!current.equals(stored)) {
            open(player, current.type(), current.page());
            return;
        }

        // If no alternate type exists, the click does nothing and no sound plays.
        if (event.getRawSlot() == SWITCH_SLOT) {
            views.alternate(current.type()).ifPresent(target -> {
                playClick(player);
                LeaderboardSelection switched = current.switchTo(target);
                open(player, switched.type(), switched.page());
            });
            return;
        }

        // On page 2 of 2, a click on the next slot asks for page 3, which exceeds pageCount, so it
        // is ignored. The same check covers clicks on a filler pane where no arrow was drawn.
        int requestedPage = event.getRawSlot() == PREVIOUS_SLOT ? current.page() - 1 : current.page() + 1;
        if (requestedPage < 1 || requestedPage > pageCount) {
            return;
        }

        playClick(player);
        open(player, current.type(), requestedPage);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof BetterBaltopMenuHolder)) {
            return;
        }

        // The drag is cancelled only when some dragged slot lies in the menu; drags wholly within
        // the player's own inventory go ahead.
        int topSize = event.getView().getTopInventory().getSize();
        if (event.getRawSlots().stream().anyMatch(slot -> slot < topSize)) {
            event.setCancelled(true);
        }
    }

    /** Rebuilds every open leaderboard menu on the server thread. */
    public void refreshOpenMenus() {
        ensureServerThread();
        // Players are gathered first and reopened afterwards, so the scan over online players is
        // finished before any open inventory is swapped.
        Map<Player, LeaderboardSelection> openSelections = new HashMap<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder()
                    instanceof BetterBaltopMenuHolder holder) {
                openSelections.put(player, holder.selection());
            }
        }

        // Each reopen reads the latest snapshot and clamps the stored page again.
        openSelections.forEach((player, selection) -> open(player, selection.type(), selection.page()));
    }

    public void closeOpenMenus() {
        ensureServerThread();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder()
                    instanceof BetterBaltopMenuHolder) {
                // Only players whose open top inventory has this holder type are closed.
                player.closeInventory();
            }
        }
    }

    private static void ensureServerThread() {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("BetterBaltop inventories must be built on the server thread");
        }
    }

    private void playClick(Player player) {
        if (settings.clickSounds()) {
            // Plays at volume 0.35 and pitch 1.1 at the player's own location, and is skipped when
            // click sounds are turned off.
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.35f, 1.1f);
        }
    }
}
