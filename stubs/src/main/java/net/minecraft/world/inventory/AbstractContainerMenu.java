// Stand-in for Minecraft's AbstractContainerMenu: only the members this project uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) { dataSlots.add(data); }

    protected static void m_38886_(ContainerData data, int minSize) {
        if (data.m_6499_() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + minSize);
        }
    }

    /** Still valid while the block at the access's position is {@code block} and the player is within 8 blocks of its centre. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_6721_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0).orElse(true);
    }

    public void m_38946_() {
    }

    /** For the stand-in host: the game sends the data slot values, each as a short, to the client's copy of the menu. */
    public void syncDataTo(AbstractContainerMenu client) {
        for (int d = 0; d < Math.min(dataSlots.size(), client.dataSlots.size()); d++) {
            for (int i = 0; i < dataSlots.get(d).m_6499_(); i++) client.dataSlots.get(d).m_8050_(i, (short) dataSlots.get(d).m_6413_(i));
        }
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** Moves as much of the stack as fits into slots start..end-1: first onto equal stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.m_7993_();
                if (pass == 0 && !in.m_41619_() && in.m_41720_() == stack.m_41720_()
                        && java.util.Objects.equals(in.m_41783_(), stack.m_41783_()) && in.m_41613_() < stack.m_41741_()) {
                    int add = Math.min(stack.m_41741_() - in.m_41613_(), stack.m_41613_());
                    in.m_41764_(in.m_41613_() + add);
                    stack.m_41774_(add);
                    moved = true;
                } else if (pass == 1 && in.m_41619_()) {
                    slot.m_5852_(stack.m_255036_(stack.m_41613_()));
                    stack.m_41764_(0);
                    moved = true;
                }
            }
        }
        return moved;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);
}
