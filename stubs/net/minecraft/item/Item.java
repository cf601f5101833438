// Stand-in for Minecraft 1.12.2's Item (with Forge's registry name): an item type, its registry
// and the right-click hooks a held item answers.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.RegistryNamespaced;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;

public class Item {
    public static final RegistryNamespaced<ResourceLocation, Item> field_150901_e = new RegistryNamespaced<>();
    static final Map<Block, Item> BLOCK_TO_ITEM = new HashMap<>();

    private ResourceLocation registryName;
    private String unlocalizedName;
    private CreativeTabs tab;
    protected int field_77777_bU = 64;

    /**
     * Gives null for a block with no item form, unlike Minecraft, which gives the air item.
     */
    public static Item func_150898_a(Block block) {
        return BLOCK_TO_ITEM.get(block);
    }

    /**
     * Overwrites a name that is already set, where Forge throws an IllegalStateException.
     */
    public final Item setRegistryName(String domain, String path) {
        this.registryName = new ResourceLocation(domain, path);
        return this;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public Item func_77655_b(String name) {
        this.unlocalizedName = name;
        return this;
    }

    /**
     * With no translation key set, this falls back to the registry path, where Minecraft gives
     * "item.null".
     */
    public String func_77658_a() {
        return "item." + (unlocalizedName != null ? unlocalizedName : registryName == null ? "null" : registryName.func_110623_a());
    }

    /**
     * The translated name, or the translation key itself when no language file has it.
     */
    public String func_77653_i(ItemStack stack) {
        return I18n.func_74838_a(func_77658_a() + ".name");
    }

    public Item func_77637_a(CreativeTabs tab) {
        this.tab = tab;
        return this;
    }

    public CreativeTabs func_77640_w() {
        return tab;
    }

    public Item func_77625_d(int maxStackSize) {
        this.field_77777_bU = maxStackSize;
        return this;
    }

    public int func_77639_j() {
        return field_77777_bU;
    }

    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        return EnumActionResult.PASS;
    }

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        return new ActionResult<>(EnumActionResult.PASS, player.func_184586_b(hand));
    }
}
