// Stand-in for Minecraft's Options: the key mappings and chat options this project reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.world.entity.player.ChatVisiblity;

public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92096_, f_92099_};
    public boolean f_92062_;
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>(0.0);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);

    public OptionInstance<ChatVisiblity> m_232090_() {
        return chatVisibility;
    }

    public OptionInstance<Double> m_232098_() {
        return chatOpacity;
    }

    public OptionInstance<Double> m_232101_() {
        return chatLineSpacing;
    }

    public OptionInstance<Double> m_232104_() {
        return textBackgroundOpacity;
    }
}
