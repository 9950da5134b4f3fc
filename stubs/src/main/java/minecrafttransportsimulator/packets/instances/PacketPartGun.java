// Stand-in for Minecraft Transport Simulator's PacketPartGun: only the members this project uses.
package minecrafttransportsimulator.packets.instances;

import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.items.instances.ItemBullet;
import minecrafttransportsimulator.packets.components.APacketBase;

public class PacketPartGun extends APacketBase {
    public final PartGun gun;
    public final ItemBullet bullet;
    public final int count;

    public PacketPartGun(PartGun gun, ItemBullet bullet, int count) {
        this.gun = gun;
        this.bullet = bullet;
        this.count = count;
    }
}
