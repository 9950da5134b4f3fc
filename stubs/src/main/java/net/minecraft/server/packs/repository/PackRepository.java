// Stand-in for Minecraft's PackRepository: the available resource packs (only named by a mixin's signature here).
package net.minecraft.server.packs.repository;

public class PackRepository {
}
