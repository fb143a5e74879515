/*
 * Checks PluginSettings.load against in-memory configuration maps: accepted values are kept
 * unchanged, and bad ones fall back to defaults, with their paths listed in reading order.
 */
package dev.tordatro.betterbaltop.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class PluginSettingsTest {
    @Test
    void validValuesAreKept() {
        // All of these values, including 86,400 seconds and one account per tick, are accepted as
        // given.
        var result = PluginSettings.load(new FileConfiguration(Map.of(
                "leaderboard", Map.of("refresh-interval-seconds", 86_400, "accounts-per-tick", 1,
                        "maximum-entries", 10_000, "show-zero-balances", true),
                "gui", Map.of("click-sounds", false))));
        assertFalse(result.usedFallbacks());
        assertEquals(new PluginSettings(86_400, 1, 10_000, true, false), result.settings());
    }

    @Test
    void outOfRangeMistypedAndMissingValuesFallBackInReadingOrder() {
        // 9 seconds is rejected, "fast" and "yes" have the wrong type, and maximum-entries and the
        // whole gui section are missing. Each falls back, giving 300, 50, 500, false and true.
        var result = PluginSettings.load(new FileConfiguration(Map.of(
                "leaderboard", Map.of("refresh-interval-seconds", 9, "accounts-per-tick", "fast",
                        "show-zero-balances", "yes"))));
        assertEquals(new PluginSettings(300, 50, 500, false, true), result.settings());
        assertEquals(List.of("leaderboard.refresh-interval-seconds", "leaderboard.accounts-per-tick",
                "leaderboard.maximum-entries", "leaderboard.show-zero-balances", "gui.click-sounds"),
                result.invalidPaths());
    }
}
