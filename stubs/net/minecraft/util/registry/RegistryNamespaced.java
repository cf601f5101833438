// Stand-in for Minecraft 1.12.2's RegistryNamespaced: objects by id; an unknown id gives null.
package net.minecraft.util.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RegistryNamespaced<K, V> {
    private final Map<K, V> byKey = new LinkedHashMap<>();

    public V func_82594_a(K key) {
        return byKey.get(key);
    }

    public void func_82595_a(K key, V value) {
        byKey.put(key, value);
    }

    public Set<K> func_148742_b() {
        return byKey.keySet();
    }

    /**
     * Empties the registry, so a new server in the same JVM starts from the vanilla entries.
     */
    public void clear() {
        byKey.clear();
    }
}
