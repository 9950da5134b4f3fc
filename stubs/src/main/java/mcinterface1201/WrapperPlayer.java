// Stand-in for Minecraft Transport Simulator's WrapperPlayer (Minecraft 1.20.1 interface): only the members this project uses.
package mcinterface1201;

import minecrafttransportsimulator.items.components.AItemBase;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

import net.minecraft.world.entity.player.Player;

public class WrapperPlayer extends WrapperEntity implements IWrapperPlayer {
    protected final Player player;

    protected WrapperPlayer(Player player) {
        super(player);
        this.player = player;
    }

    public static WrapperPlayer getWrapperFor(Player player) {
        return (WrapperPlayer) WrapperEntity.getWrapperFor(player);
    }

    @Override
    public boolean isSpectator() {
        return player.m_5833_();
    }

    /** The MTS item in the main hand; game items carry none here, so null. */
    @Override
    public AItemBase getHeldItem() {
        return null;
    }
}
