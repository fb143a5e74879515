// Stand-in server console (see README.md): reads typed lines and runs them on the server thread.
package dev.tordatro.standin;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInConsole {
    private static final String HELP = "Lines: join NAME, quit NAME, op NAME, deop NAME, perm NAME NODE true|false, "
            + "eco NAME AMOUNT, points NAME AMOUNT, as NAME COMMAND..., tab NAME|console COMMAND..., "
            + "click NAME SLOT [right], drag NAME SLOT..., show NAME, stop; any other line is a console command.";
    private final StandInServer server;

    public StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Arguments: [--no-economy] [--no-playerpoints] PLUGIN.jar; the server's files go to run/. */
    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args);
        var server = new StandInServer(Path.of("run"), System.out,
                !flags.contains("--no-economy"), !flags.contains("--no-playerpoints"));
        server.load(Path.of(args[args.length - 1]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (var in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The console closed; stop as at the end of the input.
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        var console = new StandInConsole(server);
        server.print("Stand-in server ready. " + HELP);
        while (true) {
            // One line a tick, so that pasted lines find the work of the line before them done.
            String line = lines.poll();
            if (line != null && console.run(line)) {
                return;
            }
            server.tick(1);
            Thread.sleep(50);
        }
    }

    /** Runs one typed line; returns true once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.strip().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    server.stop();
                    return true;
                }
                case "join" -> server.join(server.player(words[1]));
                case "quit" -> server.quit(online(words[1]));
                case "op", "deop" -> server.player(words[1]).op = words[0].equals("op");
                case "perm" -> server.player(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
                case "eco" -> server.setBalance(server.player(words[1]), Double.parseDouble(words[2]));
                case "points" -> server.setPoints(server.player(words[1]), Integer.parseInt(words[2]));
                case "as" -> server.dispatch(online(words[1]), rest(line, 2));
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? server.console() : online(words[1]);
                    server.print("Completions: " + server.complete(sender, rest(line, 2)));
                }
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 && words[3].equals("right"));
                case "drag" -> drag(online(words[1]), Arrays.stream(words, 2, words.length)
                        .map(Integer::valueOf).collect(Collectors.toSet()));
                case "show" -> show(online(words[1]));
                default -> server.dispatch(server.console(), line);
            }
        } catch (IllegalArgumentException | IllegalStateException exception) {
            server.print("Could not run \"" + line.strip() + "\": " + exception.getMessage());
        } catch (IndexOutOfBoundsException exception) {
            server.print("Could not run \"" + line.strip() + "\": a word is missing. " + HELP);
        }
        return false;
    }

    /** The line after its first words, with the spaces at its end kept for tab. */
    private static String rest(String line, int skipped) {
        String[] parts = line.stripLeading().split(" +", skipped + 1);
        if (parts.length <= skipped) {
            throw new IllegalArgumentException("a command is missing");
        }
        return parts[skipped];
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = server.player(name);
        if (!player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void click(StandInPlayer player, int slot, boolean right) {
        var event = server.call(new InventoryClickEvent(player.getOpenInventory(), player, slot, !right));
        Inventory top = event.getView().getTopInventory();
        if (event.isCancelled() || slot < 0 || slot >= top.getSize() || top.getItem(slot) == null) {
            server.print(player.getName() + " clicked slot " + slot + (event.isCancelled() ? "; cancelled" : ""));
        } else {
            // An allowed click removes the whole stack here, a right click too, and the item goes
            // nowhere; on Paper a left click lifts the stack onto the cursor and a right click
            // lifts only half of it.
            server.print(player.getName() + " took " + top.getItem(slot).getType() + " from slot " + slot);
            top.clear(slot);
        }
    }

    private void drag(StandInPlayer player, Set<Integer> slots) {
        var event = server.call(new InventoryDragEvent(player.getOpenInventory(), player, slots));
        // An allowed drag changes no slot here; on Paper it spreads the stack on the cursor over
        // the dragged slots.
        server.print(player.getName() + " dragged over " + slots + (event.isCancelled() ? "; cancelled" : "; allowed"));
    }

    /** Prints the open menu: its title, then each slot that holds more than a filler pane. */
    private void show(StandInPlayer player) {
        if (!(player.getOpenInventory().getTopInventory() instanceof StandInInventory menu) || menu.getHolder() == null) {
            server.print(player.getName() + " has no menu open");
            return;
        }
        server.print(player.getName() + "'s menu: " + StandInServer.plain(menu.title));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            var line = new StringBuilder("  " + slot + ": " + item.getType() + " \"" + StandInServer.plain(meta.displayName()) + "\"");
            for (Component lore : meta.lore() == null ? List.<Component>of() : meta.lore()) {
                line.append(" | ").append(StandInServer.plain(lore));
            }
            if (item.getData(DataComponentTypes.PROFILE) instanceof StandInProfile head) {
                line.append(" [head of ").append(head.name()).append(head.hasTextures() ? ", textured]" : ", no textures]");
            }
            server.print(line.toString());
        }
    }
}
