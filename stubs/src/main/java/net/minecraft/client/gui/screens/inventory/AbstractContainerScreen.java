// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, with its image size and position.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;
import standin.host.StandInHost;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97730_ = 8;
    protected int f_97731_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Unlike Minecraft, the pose is not shifted by leftPos and topPos, so slots and labels
        // land at image-relative positions.
        for (Slot slot : f_97732_.f_38839_) {
            m_280092_(graphics, slot);
        }
        m_280003_(graphics, mouseX, mouseY);
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    protected void m_280092_(GuiGraphics graphics, Slot slot) {
        graphics.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    protected boolean m_97774_(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_;
        double y = mouseY - f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }

    protected Slot m_97744_(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (m_97774_(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** A click on a slot goes to the server's menu as the container-click packet (Shift held: a quick move). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = m_97744_(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        boolean shift = InputConstants.DOWN.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.DOWN.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
        StandInHost.current().client().clickSlot(slot.f_40219_, button, shift);
        return true;
    }

    /** Esc: the menu closes on the client and, by the close packet, on the server. */
    @Override
    public void m_7379_() {
        StandInHost host = StandInHost.current();
        if (host.clientPlayer() != null) host.toServer(() -> host.closeContainer(host.clientPlayer()));
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
