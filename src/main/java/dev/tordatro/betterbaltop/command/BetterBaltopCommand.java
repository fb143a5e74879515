/*
 * Handles the betterbaltop command. With no arguments it opens the leaderboard menu for a player
 * holding betterbaltop.use. Any argument is treated as an admin subcommand that requires
 * betterbaltop.admin. refresh calls the per-type refreshers supplied at construction and reports
 * which refreshes started, which were already running and which are unavailable; status prints one
 * line per available view. Tab completion offers the subcommands and refresh targets to admins
 * only, and all text comes from MessageService keys with placeholders.
 */
package dev.tordatro.betterbaltop.command;

import dev.tordatro.betterbaltop.config.MessageService;
import dev.tordatro.betterbaltop.gui.LeaderboardMenu;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardStatus;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardType;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardView;
import dev.tordatro.betterbaltop.leaderboard.LeaderboardViews;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class BetterBaltopCommand implements TabExecutor {
    /**
     * Timestamps are rendered in the server's default time zone, with the zone abbreviation
     * appended.
     */
    private static final DateTimeFormatter UPDATED_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault());
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("refresh", "status");
    private final LeaderboardMenu menu;
    private final MessageService messages;
    private final LeaderboardViews views;
    private final Map<LeaderboardType, BooleanSupplier> refreshers;

    public BetterBaltopCommand(
            LeaderboardMenu menu,
            MessageService messages,
            LeaderboardViews views,
            Map<LeaderboardType, BooleanSupplier> refreshers
    ) {
        this.menu = menu;
        this.messages = messages;
        this.views = views;
        // Map.copyOf makes an immutable copy, so later changes to the caller's map have no effect
        // here; it also rejects null keys and values.
        this.refreshers = Map.copyOf(refreshers);
    }

    @Override
    public boolean onCommand(
            CommandSender sender,
            Command command,
            String label,
            String[] args
    ) {
        // Any argument skips the betterbaltop.use check; handleSubcommand checks the admin
        // permission instead.
        if (args.length > 0) {
            return handleSubcommand(sender, args);
        }
        if (!sender.hasPermission("betterbaltop.use")) {
            sender.sendMessage(messages.component("command.no-permission"));
            return true;
        }
        if (sender instanceof Player player) {
            // The menu always opens at page 1.
            menu.open(player, 1);
            return true;
        }
        sender.sendMessage(messages.component("command.player-only"));
        return true;
    }

    private boolean handleSubcommand(CommandSender sender, String[] arguments) {
        if (!sender.hasPermission("betterbaltop.admin")) {
            sender.sendMessage(messages.component("command.admin-no-permission"));
            return true;
        }
        // Lowercasing with Locale.ROOT lets "REFRESH" match whatever the server's default locale
        // is.
        return switch (arguments[0].toLowerCase(Locale.ROOT)) {
            case "refresh" -> refresh(sender, arguments);
            case "status" -> status(sender, arguments);
            default -> {
                sender.sendMessage(messages.component("command.usage"));
                yield true;
            }
        };
    }

    private boolean refresh(CommandSender sender, String[] args) {
        // Accepts "refresh" or "refresh <target>"; more than one target is a usage error.
        if (args.length > 2) {
            sender.sendMessage(messages.component("command.refresh-usage"));
            return true;
        }
        // No target means ALL; an unknown name parses to empty and becomes null, so "refresh foo"
        // prints the usage message.
        var target = args.length == 1 ? RefreshTarget.ALL : RefreshTarget.parse(args[1]).orElse(null);
        if (target == null) {
            sender.sendMessage(messages.component("command.refresh-usage"));
            return true;
        }

        var started = new ArrayList<String>();
        var running = new ArrayList<String>();
        var unavailable = new ArrayList<String>();
        for (LeaderboardType type : target.types()) {
            BooleanSupplier refresher = refreshers.get(type);
            // A type is unavailable when it has no view or no refresher; for example, "refresh
            // all" without PlayerPoints starts Vault and lists PlayerPoints as unavailable. The
            // fixed displayName is used here because there is no view to ask for a source name.
            if (!views.available(type) || refresher == null) {
                unavailable.add(displayName(type));
                continue;
            }
            LeaderboardView view = views.view(type);
            // A true result means a new refresh began and false means one was already running;
            // both are reported by the view's source name.
            if (refresher.getAsBoolean()) {
                started.add(view.sourceName());
            } else {
                running.add(view.sourceName());
            }
        }
        // An empty list renders as "None".
        sender.sendMessage(messages.component("command.refresh-result", Map.of(
                "started", joined(started),
                "running", joined(running),
                "unavailable", joined(unavailable))));
        return true;
    }

    private boolean status(CommandSender sender, String[] args) {
        // status accepts no further arguments.
        if (args.length != 1) {
            sender.sendMessage(messages.component("command.status-usage"));
            return true;
        }
        sender.sendMessage(messages.component("command.status-header"));
        for (LeaderboardView view : views.availableViews()) {
            LeaderboardStatus status = LeaderboardStatus.from(view);
            // A null updatedAt means the cache has never been filled, shown with the configurable
            // "Never" text.
            String updated = status.updatedAt() == null
                    ? messages.plain("command.status-never", "Never")
                    : UPDATED_FORMAT.format(status.updatedAt());
            // The state label is looked up under the lowercased enum name, with the raw name as
            // the fallback; for example, a state X looks up command.status-states.x and falls back
            // to "X".
            sender.sendMessage(messages.component("command.status-line", Map.of(
                    "source", status.sourceName(),
                    "state", messages.plain(
                            "command.status-states." + status.state().name().toLowerCase(Locale.ROOT),
                            status.state().name()),
                    "entries", Integer.toString(status.entryCount()),
                    "updated", updated)));
        }
        // PlayerPoints has no line above when its view is missing, so this line explains the gap.
        if (!views.available(LeaderboardType.PLAYER_POINTS)) {
            sender.sendMessage(messages.component("command.status-points-unavailable"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            Command command,
            String alias,
            String[] args
    ) {
        // Users without admin permission get no suggestions at all.
        if (!sender.hasPermission("betterbaltop.admin")) {
            return List.of();
        }
        if (args.length == 1) {
            return matching(ADMIN_SUBCOMMANDS, args[0]);
        }
        // "points" is suggested only when its view exists, although the refresh handler itself
        // accepts the name and reports the source as unavailable.
        if (args.length == 2 && args[0].equalsIgnoreCase("refresh")) {
            var targets = new ArrayList<String>(List.of("all", "economy"));
            if (views.available(LeaderboardType.PLAYER_POINTS)) {
                targets.add("points");
            }
            return matching(targets, args[1]);
        }
        return List.of();
    }

    private static List<String> matching(List<String> candidates, String input) {
        String prefix = input.toLowerCase(Locale.ROOT);
        // Candidates are lowercase, so lowercasing the input gives case-insensitive prefix
        // matching; empty input matches every candidate.
        return candidates.stream().filter(value -> value.startsWith(prefix)).toList();
    }

    private static String joined(List<String> values) {
        return values.isEmpty() ? "None" : String.join(", ", values);
    }

    private static String displayName(LeaderboardType type) {
        // Every type other than PLAYER_POINTS is shown as "Vault".
        return type == LeaderboardType.PLAYER_POINTS ? "PlayerPoints" : "Vault";
    }
}
