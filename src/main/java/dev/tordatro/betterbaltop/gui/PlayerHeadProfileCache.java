/*
 * Supplies player-head profiles for leaderboard entries without blocking the server thread.
 * profile prefers an online player's textured profile, then a cached resolved one. Otherwise it
 * returns a profile with only the UUID and name and starts an asynchronous resolve. A successful
 * resolve stores the textured profile and schedules one delayed call of the registered listener,
 * while a failure is remembered for a cooldown. Resolved entries expire after six hours and
 * failures after five minutes, both capped at the same maximum size, and after close pending
 * lookups finish without storing anything.
 */
package dev.tordatro.betterbaltop.gui;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

/** Caches player-head profiles with expiry and resolves missing textures asynchronously. */
public final class PlayerHeadProfileCache implements AutoCloseable {
    private static final long PROFILE_TTL_MILLIS = Duration.ofHours(6).toMillis();
    private static final long FAILURE_TTL_MILLIS = Duration.ofMinutes(5).toMillis();
    private static final long MENU_REFRESH_DELAY_TICKS = 10L;

    private final JavaPlugin plugin;
    private final ExpiringLruCache<UUID, ResolvableProfile> resolvedProfiles;
    private final ExpiringLruCache<UUID, Boolean> failedProfiles;
    /**
     * Holds UUIDs whose lookup has started but not completed; add returning false is what prevents
     * a second concurrent lookup for the same player.
     */
    private final Set<UUID> inFlight = ConcurrentHashMap.newKeySet();
    /**
     * Coalesces refreshes: while one delayed listener call is pending, further successful lookups
     * do not schedule another.
     */
    private final AtomicBoolean menuRefreshScheduled = new AtomicBoolean();
    /**
     * Volatile because lookup callbacks may read it on threads other than the one that calls
     * close.
     */
    private volatile boolean closed;
    /**
     * A no-op until onProfileChanged replaces it. Only one listener is kept, and each call
     * replaces the previous one.
     */
    private Runnable profileChangedListener = () -> {
    };

    public PlayerHeadProfileCache(JavaPlugin plugin, int maximumSize) {
        this.plugin = plugin;
        this.resolvedProfiles = new ExpiringLruCache<>(maximumSize, PROFILE_TTL_MILLIS);
        this.failedProfiles = new ExpiringLruCache<>(maximumSize, FAILURE_TTL_MILLIS);
    }

    public void onProfileChanged(Runnable listener) {
        this.profileChangedListener = listener;
    }

    /**
     * Returns an online player's textured profile or a cached one. Otherwise returns
     * a profile holding only the UUID and name, and starts a texture lookup unless one
     * is already running or recently failed.
     */
    public ResolvableProfile profile(UUID playerId, String playerName) {
        ensureServerThread();

        // An online player's own textured profile wins and updates both caches, so a player who
        // comes online clears any recorded failure.
        ResolvableProfile onlineProfile = onlineProfile(playerId);
        if (onlineProfile != null) {
            resolvedProfiles.put(playerId, onlineProfile);
            failedProfiles.remove(playerId);
            return onlineProfile;
        }

        ResolvableProfile cached = resolvedProfiles.get(playerId).orElse(null);
        if (cached != null) {
            return cached;
        }

        ResolvableProfile unresolved = unresolved(playerId, playerName);
        // inFlight.add runs last, so a player is marked in flight only when a lookup will really
        // start. Closed, recently failed or already in-flight cases all return the texture-less
        // profile without a new lookup.
        if (closed || failedProfiles.get(playerId).isPresent() || !inFlight.add(playerId)) {
            return unresolved;
        }

        resolve(playerId, unresolved);
        return unresolved;
    }

    private ResolvableProfile onlineProfile(UUID playerId) {
        Player online = Bukkit.getPlayer(playerId);
        if (online == null) {
            return null;
        }

        if (!(online.getPlayerProfile() instanceof PlayerProfile profile) || !profile.hasTextures()) {
            return null;
        }
        return ResolvableProfile.resolvableProfile(profile);
    }

    private void resolve(UUID playerId, ResolvableProfile unresolved) {
        try {
            // The completion callback may run on another thread. It first clears the in-flight
            // mark, which allows a later retry, and then stops if the cache has closed.
            unresolved.resolve().whenComplete((profile, error) -> {
                inFlight.remove(playerId);
                if (closed) {
                    return;
                }

                // A profile that resolves without textures is treated like an error and enters the
                // five-minute cooldown, but nothing is logged for it.
                if (error == null && profile != null && profile.hasTextures()) {
                    resolvedProfiles.put(playerId, ResolvableProfile.resolvableProfile(profile));
                    failedProfiles.remove(playerId);
                    scheduleMenuRefresh();
                    return;
                }

                failedProfiles.put(playerId, Boolean.TRUE);
                if (error != null) {
                    plugin.getLogger().log(
                            Level.FINE,
                            "Could not resolve a skin texture for " + playerId + "; retrying after cooldown.",
                            error);
                }
            });
        } catch (RuntimeException exception) {
            // If resolve throws before returning a future, the same cleanup as a failed lookup
            // applies: the in-flight mark is cleared and the cooldown begins.
            inFlight.remove(playerId);
            failedProfiles.put(playerId, Boolean.TRUE);
            plugin.getLogger().log(
                    Level.FINE,
                    "Could not start a skin texture lookup for " + playerId + "; retrying after cooldown.",
                    exception);
        }
    }

    private void scheduleMenuRefresh() {
        // compareAndSet lets only the first of several concurrent successes schedule the task.
        if (!menuRefreshScheduled.compareAndSet(false, true)) {
            return;
        }

        try {
            // runTaskLater moves the listener call onto the server thread, where menus may be
            // rebuilt. The 10-tick delay lets several lookups that finish close together share one
            // refresh.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The flag is cleared before the listener runs, so lookups finishing during the
                // call schedule a fresh refresh.
                menuRefreshScheduled.set(false);
                if (closed) {
                    return;
                }
                try {
                    profileChangedListener.run();
                } catch (RuntimeException exception) {
                    plugin.getLogger().log(
                            Level.WARNING,
                            "Resolved player heads could not refresh an open menu.",
                            exception);
                }
            }, MENU_REFRESH_DELAY_TICKS);
        } catch (IllegalPluginAccessException exception) {
            // Bukkit refuses to schedule tasks for a disabled plugin. The flag is reset so later
            // refreshes are not blocked, and the log is written only if close has not yet run.
            menuRefreshScheduled.set(false);
            if (!closed) {
                plugin.getLogger().log(
                        Level.FINE,
                        "A resolved player head could not refresh open menus during shutdown.",
                        exception);
            }
        }
    }

    private static ResolvableProfile unresolved(UUID playerId, String playerName) {
        return ResolvableProfile.resolvableProfile()
                .uuid(playerId)
                .name(profileName(playerName))
                .build();
    }

    private static String profileName(String playerName) {
        // Minecraft names are at most 16 characters long, so a 20-character name keeps its first
        // 16.
        return playerName.length() <= 16 ? playerName : playerName.substring(0, 16);
    }

    private static void ensureServerThread() {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Player head profiles must be requested on the server thread");
        }
    }

    @Override
    public void close() {
        // The flag is set first so callbacks of lookups still running see it and store nothing;
        // clearing inFlight does not cancel those lookups.
        closed = true;
        inFlight.clear();
        resolvedProfiles.clear();
        failedProfiles.clear();
    }
}
