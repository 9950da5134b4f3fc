// Stand-in for Minecraft's ClientboundTabListPacket: only the members this project uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundTabListPacket implements Packet<ClientGamePacketListener> {
    private final Component header;
    private final Component footer;

    public ClientboundTabListPacket(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }
}
