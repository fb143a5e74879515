/*
 * Checks the chest menu's layout and click handling: head slots, page arrows, the information
 * clock, the switch button, the empty and loading markers, cancelled clicks and drags, and head
 * skin lookups. playersRanked seeds balances so the rank order is fixed, and the tests then read
 * the menu with show and click slots by number.
 */
package dev.tordatro.betterbaltop;

import static dev.tordatro.betterbaltop.StandInHarness.has;
import static dev.tordatro.betterbaltop.StandInHarness.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardMenuTest {
    @TempDir
    Path folder;

    /** Starts the plug-in with players P01 to P{count}, P01 the poorest, and opens P{count}'s menu. */
    private static String playersRanked(StandInHarness h, int count) {
        for (int i = 1; i <= count; i++) {
            // Each Pn holds n times ten, so for count 30, P30 holds 300 and ranks first, while P01
            // holds 10 and ranks last.
            h.run("eco P%02d %d".formatted(i, i * 10));
        }
        String richest = "P%02d".formatted(count);
        h.run("join " + richest);
        // The first economy refresh begins at tick 20, so 21 ticks let it publish before the menu
        // opens.
        h.tick(21);
        h.run("as " + richest + " betterbaltop");
        return richest;
    }

    @Test
    void menuShowsTwentyEightHeadsAPageWithArrowsAndInformation() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            playersRanked(h, 30);
            String first = h.run("show P30");
            // Only the top three heads get a place line. From #4 on, the lore goes straight to the
            // balance and then the head's owner.
            has(first, "P30's menu: Richest Players - Page 1",
                    "10: PLAYER_HEAD \"#1 P30\" | The richest player | Balance: $300.00",
                    "11: PLAYER_HEAD \"#2 P29\" | Second place | Balance: $290.00",
                    "12: PLAYER_HEAD \"#3 P28\" | Third place | Balance: $280.00",
                    "13: PLAYER_HEAD \"#4 P27\" | Balance: $270.00 [head of P27",
                    "43: PLAYER_HEAD \"#28 P03\"",
                    "48: CLOCK \"Leaderboard\" | Page 1 of 2 | Entries: 30 | Source: Vault | Updated: 2",
                    "53: ARROW \"Next page\" | Go to page 2");
            // Page 1 has no Previous arrow at 45, and slot 31 holds a head rather than the loading
            // hopper.
            lacks(first, "  45: ", "31: HOPPER");

            // Clicking Next plays the click sound, and the click is still cancelled.
            has(h.run("click P30 53"), "[to P30] sound UI_BUTTON_CLICK at volume 0.35, pitch 1.1", "cancelled");
            String second = h.run("show P30");
            has(second, "Richest Players - Page 2", "10: PLAYER_HEAD \"#29 P02\"", "11: PLAYER_HEAD \"#30 P01\"",
                    "45: ARROW \"Previous page\" | Go to page 1", "Page 2 of 2");
            // Page 2 holds just the two leftover heads, so slot 12 is empty and no Next arrow is
            // drawn.
            lacks(second, "  12: ", "  53: ");
            // A click on a head is cancelled and does nothing else.
            has(h.run("click P30 10"), "P30 clicked slot 10; cancelled");
        }
    }

    @Test
    void emptyAndLoadingMarkersShowAndSilentClicksWhenSoundsAreOff() throws Exception {
        try (var h = new StandInHarness(folder)) {
            // Click sounds are switched off in the written config.yml.
            h.start("click-sounds: true", "click-sounds: false");
            h.run("join Alice");
            h.tick(21);
            // Alice has no balance, so after the first refresh the economy page shows the empty
            // marker in slot 31.
            has(h.run("as Alice betterbaltop", "show Alice"), "31: PAPER \"No balances to show\"");
            // Slot 50 switches to points, whose first refresh has not run by tick 21, so that page
            // shows the loading marker, and no sound plays.
            String click = h.run("click Alice 50", "show Alice");
            has(click, "Top Points - Page 1", "31: HOPPER \"Loading points...\"");
            lacks(click, "sound");
        }
    }

    @Test
    void switchButtonTogglesBetweenTheLeaderboardsOnTheirFirstPage() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            String player = playersRanked(h, 29);
            // P29 gets 7 points, and 20 more ticks bring the total to 41, past the first points
            // refresh.
            h.run("points " + player + " 7");
            h.tick(20);
            has(h.run("show " + player), "50: NETHER_STAR \"Show points\" | Switch to the PlayerPoints leaderboard");
            // Moving to page 2 first shows that switching boards lands on page 1.
            h.run("click " + player + " 53");
            // The only point-holder ranks #1, and the button becomes a gold ingot that switches
            // back.
            has(h.run("click " + player + " 50", "show " + player), "sound UI_BUTTON_CLICK", "Top Points - Page 1",
                    "#1 P29\" | The most points | Points: 7 Points",
                    "50: GOLD_INGOT \"Show balances\" | Switch to the balance leaderboard");
            has(h.run("click " + player + " 50", "show " + player), "Richest Players - Page 1", "NETHER_STAR");
        }
    }

    @Test
    void clicksOffTheButtonsAndDragsIntoTheMenuDoNothing() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            String player = playersRanked(h, 29);
            // A right click on Next, the off-window slot -999, slot 0, the absent Previous arrow
            // at 45 and slot 60, past the menu, should all do nothing.
            String clicks = h.run("click " + player + " 53 right", "click " + player + " -999",
                    "click " + player + " 0", "click " + player + " 45", "click " + player + " 60", "show " + player);
            lacks(clicks, "sound", "Page 2");
            // Each of the five clicks, even the ones off the menu, must be cancelled exactly once.
            // Splitting with -1 keeps a trailing empty piece, so the count is the pieces minus
            // one.
            assertEquals(5, clicks.split("; cancelled", -1).length - 1, clicks);
            // A drag that touches any menu slot is cancelled, while one lying wholly past the
            // menu, at 60 and 61, is allowed.
            has(h.run("drag " + player + " 10 60", "drag " + player + " 60 61"),
                    "dragged over [10, 60]; cancelled", "dragged over [60, 61]; allowed");
        }
    }

    @Test
    void headsUseTheOnlineSkinThenALookupThatRedrawsOrWaitsAfterFailing() throws Exception {
        try (var h = new StandInHarness(folder)) {
            h.start();
            // Bob joins and quits so the server has seen him, Carol never joins, and Alice stays
            // online.
            h.run("eco Alice 30", "eco Bob 20", "eco Carol 10", "join Bob", "quit Bob", "join Alice");
            h.tick(21);
            String first = h.run("as Alice betterbaltop", "show Alice");
            // Alice is online, so her head is textured at once. Bob and Carol start without
            // textures, which starts lookups for them.
            has(first, "#1 Alice\" | The richest player | Balance: $30.00 [head of Alice, textured]",
                    "[head of Bob, no textures]", "[head of Carol, no textures]");
            // After 11 ticks Bob's lookup has succeeded and the open menu has been redrawn with
            // his skin, while Carol's lookup reports no textures.
            String lookups = first + h.tick(11);
            has(h.run("show Alice"), "[head of Bob, textured]", "[head of Carol, no textures]");
            lookups += h.run("as Alice betterbaltop") + h.tick(11);
            // Reopening the menu and waiting again must not repeat Carol's failed lookup, and
            // online Alice is never looked up.
            assertEquals(1, lookups.split("Profile lookup for Carol: no textures", -1).length - 1, lookups);
            lacks(lookups, "Profile lookup for Alice");
        }
    }
}
