// Stand-in for Minecraft Transport Simulator's IWrapperPlayer: only the members this project uses.
package minecrafttransportsimulator.mcinterface;

import minecrafttransportsimulator.items.components.AItemBase;

public interface IWrapperPlayer extends IWrapperEntity {
    boolean isSpectator();

    AItemBase getHeldItem();
}
