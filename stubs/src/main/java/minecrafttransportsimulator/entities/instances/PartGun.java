// Stand-in for Minecraft Transport Simulator's PartGun: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.items.instances.ItemBullet;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

/** The private fields below are read and written by reflection in the project. */
public class PartGun extends APart {
    public ItemBullet lastLoadedBullet;
    public boolean isReloading;
    public boolean firedThisTick;
    private int loadedBulletCount;
    private final List<ItemBullet> loadedBullets = new ArrayList<>();
    private final List<Integer> loadedBulletCounts = new ArrayList<>();
    private int reloadingBulletCount;
    private final List<ItemBullet> reloadingBullets = new ArrayList<>();
    private final List<Integer> reloadingBulletCounts = new ArrayList<>();
    private int reloadStartTimeRemaining;
    private int reloadMainTimeRemaining;
    private int reloadEndTimeRemaining;

    public PartGun(AEntityF_Multipart<?> entityOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(entityOn, placementDefinition, definition);
    }

    public void clearBullets() {
        loadedBullets.clear();
        loadedBulletCounts.clear();
        loadedBulletCount = 0;
    }
}
