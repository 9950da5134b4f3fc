// Stand-in for Forge's PlayerEvent and the nested player events this project listens to.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

        public boolean isEndConquered() {
            return endConquered;
        }
    }

    public static class TabListNameFormat extends PlayerEvent {
        private net.minecraft.network.chat.Component displayName;

        public TabListNameFormat(Player player) {
            super(player);
        }

        public net.minecraft.network.chat.Component getDisplayName() {
            return displayName;
        }

        public void setDisplayName(net.minecraft.network.chat.Component displayName) {
            this.displayName = displayName;
        }
    }
}
