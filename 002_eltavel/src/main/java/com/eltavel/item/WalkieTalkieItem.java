package com.eltavel.item;

import com.eltavel.client.gui.screen.WalkieTalkieScreen;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib-rendered radio. Its state lives in the stack tag under "walkietalkie.activate",
 * "walkietalkie.mute" and "walkietalkie.frequency"; using it opens the frequency screen.
 */
public class WalkieTalkieItem extends Item implements GeoItem {
    /**
     * Created with the item and returned by every getAnimatableInstanceCache call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Fixed when the item is constructed, so a later change to the config value does not reach an
     * existing item.
     */
    private final int range;

    public WalkieTalkieItem(Item.Properties properties, int range) {
        super(properties);
        this.range = range;
    }

    /** Transmission range in blocks, read from the config when the item was registered. */
    public int getRange() {
        return range;
    }

    @Override
    @SuppressWarnings("removal")
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The screen opens on the client only. The server side only prepares the tag that the
        // later update packet needs.
        if (level.f_46443_) {
            // DistExecutor keeps WalkieTalkieScreen from being loaded on a dedicated server, where
            // client classes are absent.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WalkieTalkieScreen.open(stack));
        } else {
            // The update packet only edits stacks that already carry a tag, so a fresh radio gets
            // an empty one here; missing keys read as off, unmuted and no frequency.
            stack.m_41784_();
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private WalkieTalkieItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first render request rather than at registration, then kept for
                // the life of this extension object.
                if (this.renderer == null) this.renderer = new WalkieTalkieItemRenderer();
                return renderer;
            }
        });
    }
}
