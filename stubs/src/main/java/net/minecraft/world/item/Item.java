// Stand-in for Minecraft's Item (with Forge's additions): only the members this project uses.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public int m_41459_() { return maxStackSize; }

    public int getMaxStackSize(ItemStack stack) { return m_41459_(); }

    public int m_41462_() { return maxDamage; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
            if (key == null) return "item.minecraft.unregistered";
            descriptionId = "item." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int m_8105_(ItemStack stack) { return 0; }

    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /**
     * Gives the description id here; the game gives the registry path.
     */
    @Override
    public String toString() { return m_5524_(); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties m_41503_(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
