// Stand-in for Minecraft 1.12.2's ItemStack: an item with a count, metadata and optional NBT.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((Item) null, 0, 0);

    private final Item item;
    private int count;
    private final int meta;
    private NBTTagCompound tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, 0);
    }

    public ItemStack(Item item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = Math.max(0, meta);
    }

    public boolean func_190926_b() {
        return this == field_190927_a || item == null || count <= 0;
    }

    /**
     * An empty stack gives null here, where Minecraft gives the air item.
     */
    public Item func_77973_b() {
        return func_190926_b() ? null : item;
    }

    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    public void func_190920_e(int size) {
        if (this != field_190927_a) {
            this.count = size;
        }
    }

    public void func_190917_f(int amount) {
        func_190920_e(count + amount);
    }

    public void func_190918_g(int amount) {
        func_190917_f(-amount);
    }

    public int func_77960_j() {
        return meta;
    }

    public int func_77976_d() {
        return item == null ? 64 : item.func_77639_j();
    }

    public ItemStack func_77946_l() {
        if (func_190926_b()) {
            return field_190927_a;
        }
        ItemStack copy = new ItemStack(item, count, meta);
        if (tag != null) {
            copy.tag = tag.func_74737_b();
        }
        return copy;
    }

    public boolean func_77942_o() {
        return tag != null;
    }

    public NBTTagCompound func_77978_p() {
        return tag;
    }

    public void func_77982_d(NBTTagCompound tag) {
        this.tag = tag;
    }

    /**
     * A custom name in the stack's display NBT is ignored here, where Minecraft shows it instead
     * of the item's name.
     */
    public String func_82833_r() {
        return item == null ? "Air" : item.func_77653_i(this);
    }

    @Override
    public String toString() {
        return count + "x" + (item == null ? "air" : item.getRegistryName()) + "@" + meta;
    }
}
