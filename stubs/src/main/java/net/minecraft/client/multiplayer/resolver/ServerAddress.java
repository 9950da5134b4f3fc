// Stand-in for Minecraft's ServerAddress: host and port parsed from "host:port".
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress m_171864_(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return new ServerAddress(address, 25565);
        }
        // A bad port throws, unlike Minecraft.
        return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
