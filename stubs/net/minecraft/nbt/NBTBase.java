// Stand-in for Minecraft 1.12.2's NBTBase: one NBT value. Here it holds an int, long or string
// itself; NBTTagCompound extends it for nested compounds.
package net.minecraft.nbt;

public class NBTBase {
    final Object value;

    NBTBase(Object value) {
        this.value = value;
    }

    public NBTBase func_74737_b() {
        return new NBTBase(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTBase && getClass() == other.getClass() && value.equals(((NBTBase) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }
}
