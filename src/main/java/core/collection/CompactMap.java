package core.collection;

import androidx.collection.ArrayMap;

/**
 * A map that keeps its few entries in arrays instead of hash buckets (the chat service's sessions,
 * one per server).
 */
public class CompactMap<K, V> extends ArrayMap<K, V> {
}
