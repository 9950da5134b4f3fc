// Stand-in for Minecraft's OwnableEntity: only the members this project uses.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();

    Entity m_269323_();
}
