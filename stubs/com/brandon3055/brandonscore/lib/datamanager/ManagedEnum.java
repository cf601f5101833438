// Stand-in for Brandon's Core 1.12.2's ManagedEnum: a synced tile field holding an enum value.
package com.brandon3055.brandonscore.lib.datamanager;

public class ManagedEnum<T extends Enum<T>> {
    public T value;

    public ManagedEnum(T value) {
        this.value = value;
    }
}
