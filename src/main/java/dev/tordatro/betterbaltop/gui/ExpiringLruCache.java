package dev.tordatro.betterbaltop.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A size-bounded map whose entries expire ttlMillis after they were put. Reads count as use, so
 * the least recently used entry is the one dropped when maximumSize is passed. Every method
 * locks the cache, since lookup callbacks call it from other threads.
 */
final class ExpiringLruCache<K, V> {
    private record Timed<V>(V value, long expiresAt) {
    }

    private final long ttlMillis;
    private final Map<K, Timed<V>> entries;

    ExpiringLruCache(int maximumSize, long ttlMillis) {
        this.ttlMillis = ttlMillis;
        // Access order makes iteration start at the least recently used entry.
        this.entries = new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Timed<V>> eldest) {
                return size() > maximumSize;
            }
        };
    }

    synchronized Optional<V> get(K key) {
        Timed<V> entry = entries.get(key);
        if (entry == null) {
            return Optional.empty();
        }
        if (entry.expiresAt() <= System.currentTimeMillis()) {
            entries.remove(key);
            return Optional.empty();
        }
        return Optional.of(entry.value());
    }

    synchronized void put(K key, V value) {
        entries.put(key, new Timed<>(value, System.currentTimeMillis() + ttlMillis));
    }

    synchronized void remove(K key) {
        entries.remove(key);
    }

    synchronized void clear() {
        entries.clear();
    }
}
