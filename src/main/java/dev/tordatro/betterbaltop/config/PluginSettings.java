/*
 * Reads five leaderboard and menu settings from a Bukkit configuration and checks each one on its
 * own. A missing, mistyped or out-of-range value is replaced by its default, and its path is
 * recorded. load builds the record through the two typed helpers, which share one list of invalid
 * paths. It wraps the settings and that list in LoadResult, so a caller can use the settings and
 * also report which keys fell back.
 */
package dev.tordatro.betterbaltop.config;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/** Validated configuration values used by BetterBaltop. */
public record PluginSettings(
        int refreshIntervalSeconds,
        int accountsPerTick,
        int maximumEntries,
        boolean showZeroBalances,
        boolean clickSounds
) {
    /**
     * These defaults apply whenever a path fails validation, and each lies inside the range load
     * checks for it: 300 is within 10 to 86400, 50 within 1 to 1000 and 500 within 1 to 10000.
     */
    public static final int DEFAULT_REFRESH_INTERVAL_SECONDS = 300;
    public static final int DEFAULT_ACCOUNTS_PER_TICK = 50;
    public static final int DEFAULT_MAXIMUM_ENTRIES = 500;
    public static final boolean DEFAULT_SHOW_ZERO_BALANCES = false;
    public static final boolean DEFAULT_CLICK_SOUNDS = true;

    /** Validates each setting independently so one invalid value does not discard the rest. */
    public static LoadResult load(FileConfiguration configuration) {
        // Every helper call below shares this list and appends a failed path once, in the order
        // the settings are read.
        List<String> invalidPaths = new ArrayList<>();

        // Bounds are inclusive: a configured 5 is below 10, so this yields 300 and records the
        // path, while 86400 itself is accepted.
        int refreshIntervalSeconds = integerInRange(
                configuration, "leaderboard.refresh-interval-seconds", 10, 86_400,
                DEFAULT_REFRESH_INTERVAL_SECONDS, invalidPaths);
        int accountsPerTick = integerInRange(
                configuration, "leaderboard.accounts-per-tick", 1, 1_000,
                DEFAULT_ACCOUNTS_PER_TICK, invalidPaths);
        int maximumEntries = integerInRange(
                configuration, "leaderboard.maximum-entries", 1, 10_000,
                DEFAULT_MAXIMUM_ENTRIES, invalidPaths);
        boolean showZeroBalances = booleanValue(
                configuration, "leaderboard.show-zero-balances",
                DEFAULT_SHOW_ZERO_BALANCES, invalidPaths);
        boolean clickSounds = booleanValue(
                configuration, "gui.click-sounds", DEFAULT_CLICK_SOUNDS, invalidPaths);

        PluginSettings settings = new PluginSettings(
                refreshIntervalSeconds,
                accountsPerTick,
                maximumEntries,
                showZeroBalances,
                clickSounds);
        return new LoadResult(settings, invalidPaths);
    }

    private static int integerInRange(
            FileConfiguration configuration,
            String path,
            int minimum,
            int maximum,
            int fallback,
            List<String> invalidPaths
    ) {
        // isInt is false both when the path is absent and when it holds a non-integer, so either
        // case takes the fallback without reading a value.
        if (!configuration.isInt(path)) {
            invalidPaths.add(path);
            return fallback;
        }

        int value = configuration.getInt(path);
        if (value < minimum || value > maximum) {
            invalidPaths.add(path);
            return fallback;
        }
        return value;
    }

    private static boolean booleanValue(
            FileConfiguration configuration,
            String path,
            boolean fallback,
            List<String> invalidPaths
    ) {
        // A missing key and a non-boolean value such as a string both take the fallback here.
        if (!configuration.isBoolean(path)) {
            invalidPaths.add(path);
            return fallback;
        }
        return configuration.getBoolean(path);
    }

    /** Complete settings plus the paths whose fallback defaults were applied. */
    public record LoadResult(PluginSettings settings, List<String> invalidPaths) {
        public LoadResult {
            // List.copyOf makes an unmodifiable copy, so later changes to the list that load
            // filled cannot alter the result, and callers cannot modify invalidPaths.
            invalidPaths = List.copyOf(invalidPaths);
        }

        public boolean usedFallbacks() {
            return !invalidPaths.isEmpty();
        }
    }
}
