/*
 * Drives the betterbaltop command through console lines and checks what is printed: opening the
 * menu, refresh and status reports, tab completion, and usage and permission messages. Each test
 * starts the plug-in in its own temporary folder. The has and lacks checks match substrings of the
 * text printed since the previous read.
 */
package dev.tordatro.betterbaltop;

import static dev.tordatro.betterbaltop.StandInHarness.has;
import static dev.tordatro.betterbaltop.StandInHarness.lacks;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    Path folder;

    @Test
    void bareCommandOpensPageOneForPlayersWithTheUsePermission() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // Bob's betterbaltop.use is set to false, so the bare command refuses him, while
            // Alice, left untouched, gets page one.
            h.run("join Alice", "join Bob", "perm Bob betterbaltop.use false");
            has(h.run("as Alice betterbaltop", "show Alice"), "Alice's menu: Richest Players - Page 1");
            // Without an "as" prefix the line runs from the console, which cannot hold a menu and
            // gets its own message.
            has(h.run("betterbaltop"), "[to console] Only players can open the leaderboard menu.");
            has(h.run("as Bob betterbaltop", "show Bob"),
                    "[to Bob] You do not have permission to view the leaderboard.", "Bob has no menu open");
        }
    }

    @Test
    void refreshReportsStartedAndRunningLeaderboards() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // Opping Alice gives her the refresh right, and a bare refresh starts both
            // leaderboards.
            h.run("eco Alice 10", "join Alice", "op Alice");
            has(h.run("as Alice betterbaltop refresh"),
                    "[to Alice] Refresh started: Vault, PlayerPoints. Already running: None. Unavailable: None.");
            // The first refresh has not ended yet, so refresh all reports both boards as already
            // running instead of starting them again.
            has(h.run("as Alice betterbaltop refresh all"),
                    "Refresh started: None. Already running: Vault, PlayerPoints. Unavailable: None.");
            // After one tick Vault's scan has ended, so an economy-only refresh can start it
            // again.
            h.tick(1);
            has(h.run("betterbaltop refresh economy"), "Refresh started: Vault. Already running: None.");
        }
    }

    @Test
    void statusShowsEachLeaderboardsState() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // The data is in place before any tick, but nothing is refreshed until tick 20, so
            // status still reports waiting.
            h.run("eco Alice 10", "eco Bob 20", "points Bob 4");
            has(h.run("betterbaltop status"), "BetterBaltop leaderboards:",
                    "Vault: waiting for the first refresh, 0 entries, updated never",
                    "PlayerPoints: waiting for the first refresh, 0 entries, updated never");
            // At tick 20 Vault has begun its scan but has published nothing, so it still counts 0
            // entries.
            h.tick(20);
            has(h.run("betterbaltop status"), "Vault: refreshing, 0 entries");
            // After 41 ticks in all, both boards have published. Only Bob has points, so
            // PlayerPoints ranks one entry.
            h.tick(21);
            String status = h.run("betterbaltop status");
            has(status, "Vault: ready, 2 entries, updated 2", "PlayerPoints: ready, 1 entries, updated 2");
            lacks(status, "not hooked");
        }
    }

    @Test
    void tabCompletesSubcommandsAndTargetsForAdminsOnly() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            h.run("join Alice");
            // The trailing space asks for completions of an empty second word. The next line shows
            // that matching ignores case.
            has(h.run("tab console betterbaltop "), "Completions: [refresh, status]");
            has(h.run("tab console betterbaltop RE"), "Completions: [refresh]");
            has(h.run("tab console betterbaltop refresh "), "Completions: [all, economy, points]");
            has(h.run("tab console betterbaltop status "), "Completions: []");
            // Alice is no admin, so she gets no completions at all.
            has(h.run("tab Alice betterbaltop "), "Completions: []");
        }
    }

    @Test
    void wrongArgumentsAndMissingRightsPrintTheirMessages() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            h.run("join Alice");
            has(h.run("as Alice betterbaltop status"), "[to Alice] You do not have permission to manage the leaderboard.");
            // An unknown subcommand prints the general usage, while a bad or extra argument to a
            // known subcommand prints that subcommand's own usage.
            has(h.run("betterbaltop top"), "Usage: /betterbaltop [refresh [all|economy|points]|status]");
            has(h.run("betterbaltop refresh bank"), "Usage: /betterbaltop refresh [all|economy|points]");
            has(h.run("betterbaltop refresh all now"), "Usage: /betterbaltop refresh [all|economy|points]");
            has(h.run("betterbaltop status now"), "Usage: /betterbaltop status");
        }
    }
}
