/*
 * Checks how refreshes build and keep leaderboard data: the economy scan's ranking and filters,
 * the scan settings, the later first refresh of the points board, and what status and open menus
 * show when a refresh fails or the plug-in is disabled. A failed refresh is expected to keep the
 * last published snapshot and mark it stale.
 */
package dev.tordatro.betterbaltop;

import static dev.tordatro.betterbaltop.StandInHarness.has;
import static dev.tordatro.betterbaltop.StandInHarness.lacks;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardRefreshTest {
    @TempDir
    Path folder;

    @Test
    void economyScanRanksBalancesAndKeepsTheLastGoodSnapshot() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // alice and Bob tie at 50, and lowercase alice still ranks first because names compare
            // without case. Dave's 0 and Erin's -0 are left out because zero balances are hidden
            // by default.
            h.run("eco Bob 50", "eco alice 50", "eco Carol 900", "eco Dave 0", "eco Erin -0", "join Carol");
            // Before tick 20 nothing has been refreshed, though the balances are already set.
            h.tick(19);
            has(h.run("betterbaltop status"), "Vault: waiting for the first refresh");
            h.tick(2);
            String menu = h.run("as Carol betterbaltop", "show Carol");
            has(menu, "10: PLAYER_HEAD \"#1 Carol\"", "11: PLAYER_HEAD \"#2 alice\"", "12: PLAYER_HEAD \"#3 Bob\"",
                    "Balance: $900.00", "Entries: 3");
            lacks(menu, "Dave", "Erin");

            // A NaN balance makes the next scan fail, and the 3-entry snapshot is kept.
            h.run("eco Bob NaN", "betterbaltop refresh economy");
            has(h.tick(1), "[WARNING] [BetterBaltop] Leaderboard refresh failed; the previous successful cache was kept. "
                    + "The economy returned a non-finite balance");
            has(h.run("betterbaltop status"), "Vault: stale, the last refresh failed, 3 entries");
        }
    }

    @Test
    void scanFollowsItsSettings() throws Exception {
        try (var h = new StandInHarness(folder)) {
            // Sets one account per tick, at most three entries, and zero balances shown.
            h.start("accounts-per-tick: 50", "accounts-per-tick: 1", "maximum-entries: 500", "maximum-entries: 3",
                    "show-zero-balances: false", "show-zero-balances: true");
            h.run("eco Alice 5", "eco Bob 0", "eco Carol 3", "eco Dave -1", "join Alice");
            // At one account per tick, the scan of four accounts is still running after 23 ticks
            // and is done after 24.
            h.tick(23);
            has(h.run("betterbaltop status"), "Vault: refreshing");
            h.tick(1);
            has(h.run("betterbaltop status"), "Vault: ready, 3 entries");
            String menu = h.run("as Alice betterbaltop", "show Alice");
            // Bob's zero balance now counts and takes third place, while the cap of three cuts
            // Dave, who ranks last.
            has(menu, "#3 Bob\" | Third place | Balance: $0.00");
            lacks(menu, "Dave");
        }
    }

    @Test
    void pointsLeaderboardLoadsAfterTwoSecondsAndKeepsTheLastGoodSnapshot() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // Bob's 0 points are hidden. Alice's 12,345 checks the thousands grouping, and Carol's
            // 1 checks the singular Point.
            h.run("points Alice 12345", "points Bob 0", "points Carol 1", "join Alice");
            // The points board first refreshes after 40 ticks, not 20.
            h.tick(40);
            has(h.run("betterbaltop status"), "PlayerPoints: refreshing");
            h.tick(1);
            has(h.run("betterbaltop status"), "PlayerPoints: ready, 2 entries");
            String menu = h.run("as Alice betterbaltop", "click Alice 50", "show Alice");
            has(menu, "Top Points - Page 1", "#1 Alice\" | The most points | Points: 12,345 Points",
                    "#2 Carol\" | Second place | Points: 1 Point");
            lacks(menu, "Bob");

            // With PlayerPoints disabled its storage is closed, so the next points refresh fails.
            h.server.disablePlugin(h.server.getPlugin("PlayerPoints"));
            h.run("betterbaltop refresh points");
            has(h.tick(2), "[WARNING] [BetterBaltop] PlayerPoints leaderboard refresh failed; its previous successful "
                    + "cache was kept. The PlayerPoints storage is closed");
            has(h.run("betterbaltop status"), "PlayerPoints: stale, the last refresh failed, 2 entries");
        }
    }

    @Test
    void openMenusAreRedrawnWhenARefreshEndsAndClosedOnDisable() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // Alice's NaN balance makes the first scan fail, and her menu, opened before the scan,
            // shows loading.
            h.run("eco Alice NaN", "join Alice", "as Alice betterbaltop");
            has(h.run("show Alice"), "31: HOPPER \"Loading balances...\"");
            h.tick(21);
            // A failure with no earlier snapshot puts the unavailable barrier into the menu that
            // is already open, without reopening it.
            has(h.run("show Alice"), "31: BARRIER \"Leaderboard unavailable\"");
            h.run("eco Alice 70", "betterbaltop refresh");
            h.tick(1);
            has(h.run("show Alice"), "#1 Alice");
            // Disabling the plug-in closes its open menus.
            h.server.disablePlugin(h.plugin);
            has(h.run("show Alice"), "Alice has no menu open");
        }
    }
}
