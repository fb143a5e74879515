/*
 * Checks enabling and disabling: what is logged, the default config.yml on disk, the count of
 * scheduled tasks, fallbacks for bad settings, and how a missing economy provider or a missing or
 * disabled PlayerPoints changes what is offered. pendingTasks is expected to be two with both
 * boards and one with Vault alone.
 */
package dev.tordatro.betterbaltop;

import static dev.tordatro.betterbaltop.StandInHarness.has;
import static dev.tordatro.betterbaltop.StandInHarness.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {
    @TempDir
    Path folder;

    @Test
    void startWiresEverythingAndDisablingReleasesIt() throws Exception {
        try (var h = new StandInHarness(folder)) {
            has(h.start(), "PlayerPoints hook enabled with version 3.3.0",
                    "BetterBaltop 1.0.0 enabled with Vault economy provider StandInEconomy");
            // start() with no replacements writes no file, so this default config.yml comes from
            // the plug-in.
            assertTrue(Files.readString(h.config).contains("refresh-interval-seconds: 300"));
            assertEquals(2, h.server.getScheduler().pendingTasks());
            h.run("eco Alice 10", "join Alice", "as Alice betterbaltop");

            h.server.disablePlugin(h.plugin);
            // After a disable no task is left, menus are closed, and the command and its
            // completions are gone.
            assertEquals(0, h.server.getScheduler().pendingTasks());
            has(h.run("show Alice", "as Alice betterbaltop", "tab console betterbaltop "),
                    "Alice has no menu open", "The command betterbaltop is not available", "Completions: []");
        }
    }

    @Test
    void invalidSettingsFallBackWithOneWarning() throws Exception {
        try (var h = new StandInHarness(folder)) {
            // Both a zero entry limit and the non-boolean "loud" fall back. Their paths share a
            // single warning, and the plug-in still enables.
            has(h.start("maximum-entries: 500", "maximum-entries: 0", "click-sounds: true", "click-sounds: loud"),
                    "[WARNING] [BetterBaltop] Invalid configuration values at leaderboard.maximum-entries, "
                            + "gui.click-sounds; safe defaults will be used for those settings.");
            assertTrue(h.plugin.isEnabled());
        }
    }

    @Test
    void withoutAnEconomyProviderThePluginDisablesItself() throws Exception {
        // With --no-economy the server has Vault but no economy provider.
        try (var h = new StandInHarness(folder, "--no-economy")) {
            has(h.start(), "[SEVERE] [BetterBaltop] Vault is loaded, but no economy provider is registered.");
            assertFalse(h.plugin.isEnabled());
            // The plug-in disables itself and leaves no task behind.
            assertEquals(0, h.server.getScheduler().pendingTasks());
        }
    }

    @Test
    void disabledPlayerPointsIsLeftOutWithAWarning() throws Exception {
        try (var h = new StandInHarness(folder)) {
            // PlayerPoints is disabled before the start, so only Vault's task is scheduled.
            h.server.disablePlugin(h.server.getPlugin("PlayerPoints"));
            has(h.start(), "[WARNING] [BetterBaltop] PlayerPoints is installed but not enabled; continuing with Vault only.");
            assertEquals(1, h.server.getScheduler().pendingTasks());
        }
    }

    @Test
    void withoutPlayerPointsOnlyTheEconomyLeaderboardIsOffered() throws Exception {
        // With --no-playerpoints, PlayerPoints is left off the server entirely.
        try (var h = new StandInHarness(folder, "--no-playerpoints")) {
            has(h.start(), "[INFO] [BetterBaltop] PlayerPoints was not found; the optional points leaderboard is disabled.");
            h.run("eco Alice 10", "join Alice");
            h.tick(21);
            String menu = h.run("as Alice betterbaltop", "show Alice");
            has(menu, "#1 Alice");
            // Without a second board no switch button is drawn.
            lacks(menu, "NETHER_STAR");
            // Points is reported as unavailable and is dropped from the refresh completions.
            has(h.run("betterbaltop refresh points", "betterbaltop status", "tab console betterbaltop refresh "),
                    "Refresh started: None. Already running: None. Unavailable: PlayerPoints.",
                    "Vault: ready, 1 entries", "PlayerPoints is not hooked, so its leaderboard is unavailable.",
                    "Completions: [all, economy]");
        }
    }

    @Test
    void enablingAgainRereadsTheConfigWithOneListenerAndOneSetOfTasks() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            h.run("eco Alice 10", "eco Bob 5", "points Alice 3", "join Alice");
            // The edit changes the file on disk, and only the disable and enable below make the
            // plug-in read it.
            h.edit("maximum-entries: 500", "maximum-entries: 1");
            h.server.disablePlugin(h.plugin);
            h.server.enablePlugin(h.plugin);
            // Enabling again leaves two tasks, not four, so the earlier ones are not kept
            // alongside.
            assertEquals(2, h.server.getScheduler().pendingTasks());
            h.tick(41);
            has(h.run("as Alice betterbaltop", "show Alice"), "Entries: 1");
            String click = h.run("click Alice 50");
            // A single click sound shows the click listener is registered once after enabling
            // again.
            assertEquals(1, click.split("sound UI_BUTTON_CLICK", -1).length - 1, click);
        }
    }
}
