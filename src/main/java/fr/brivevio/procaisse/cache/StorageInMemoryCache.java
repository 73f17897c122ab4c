package fr.brivevio.procaisse.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Values kept in memory for a time: entries older than the time to live are
 * dropped by a cleaner at each timer interval, the oldest when it is full.
 * A value may be null (nothing known for its key).
 *
 * @param <K>
 * @param <V>
 */
public class StorageInMemoryCache<K, V> {

    private final long timeToLive;
    private final int maxItems;
    private final LinkedHashMap<K, Object[]> items = new LinkedHashMap<K, Object[]>();

    /**
     * @param timeToLive seconds an entry is kept
     * @param timerInterval seconds between two cleanings
     * @param maxItems entries kept at most
     */
    public StorageInMemoryCache(long timeToLive, long timerInterval, int maxItems) {
        this.timeToLive = timeToLive * 1000;
        this.maxItems = maxItems;

        new Timer("StorageInMemoryCache", true).schedule(new TimerTask() {
            @Override
            public void run() {
                cleanup();
            }
        }, timerInterval * 1000, timerInterval * 1000);
    }

    public synchronized void put(K key, V value) {
        items.remove(key);
        items.put(key, new Object[]{System.currentTimeMillis(), value});

        Iterator<K> oldest = items.keySet().iterator();
        while (items.size() > maxItems) {
            oldest.next();
            oldest.remove();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
        Object[] entry = items.get(key);
        if (entry == null || isExpired(entry)) {
            return null;
        }
        return (V) entry[1];
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void forceClean() {
        items.clear();
    }

    private synchronized void cleanup() {
        items.values().removeIf(this::isExpired);
    }

    private boolean isExpired(Object[] entry) {
        return System.currentTimeMillis() - (Long) entry[0] > timeToLive;
    }
}
