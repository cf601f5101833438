// Stand-in for Minecraft 1.12.2's NBTTagCompound: named, typed values and nested compounds.
// Numbers read back as any numeric type; a missing or mistyped key reads as 0, "" or a new
// empty compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    /**
     * Keeps keys in insertion order, so toString lists them in the order they were set;
     * Minecraft's compound uses a hash map with no fixed order.
     */
    private final Map<String, NBTBase> tags;

    public NBTTagCompound() {
        this(new LinkedHashMap<>());
    }

    private NBTTagCompound(Map<String, NBTBase> tags) {
        super(tags);
        this.tags = tags;
    }

    public Set<String> func_150296_c() {
        return tags.keySet();
    }

    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    public NBTBase func_74781_a(String key) {
        return tags.get(key);
    }

    public void func_74782_a(String key, NBTBase value) {
        tags.put(key, value);
    }

    public void func_82580_o(String key) {
        tags.remove(key);
    }

    /**
     * Ints, longs and strings are stored as plain NBTBase values, so func_74781_a never gives a
     * typed tag such as NBTTagInt, as Minecraft would.
     */
    public void func_74768_a(String key, int value) {
        tags.put(key, new NBTBase(value));
    }

    public void func_74772_a(String key, long value) {
        tags.put(key, new NBTBase(value));
    }

    public void func_74778_a(String key, String value) {
        tags.put(key, new NBTBase(value));
    }

    private Number number(String key) {
        NBTBase tag = tags.get(key);
        return tag != null && tag.value instanceof Number ? (Number) tag.value : 0;
    }

    public int func_74762_e(String key) {
        return number(key).intValue();
    }

    public long func_74763_f(String key) {
        return number(key).longValue();
    }

    public String func_74779_i(String key) {
        NBTBase tag = tags.get(key);
        return tag != null && tag.value instanceof String ? (String) tag.value : "";
    }

    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    @Override
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().func_74737_b());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
