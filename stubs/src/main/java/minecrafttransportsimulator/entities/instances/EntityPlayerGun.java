// Stand-in for Minecraft Transport Simulator's EntityPlayerGun: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.AJSONItem;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

/** The invisible entity that carries a player's hand-held gun part. */
public class EntityPlayerGun extends AEntityF_Multipart<AJSONItem> {
    public final IWrapperPlayer player;
    public PartGun activeGun;

    public EntityPlayerGun(AWrapperWorld world, IWrapperPlayer player) {
        super(world, null, null);
        this.player = player;
    }
}
