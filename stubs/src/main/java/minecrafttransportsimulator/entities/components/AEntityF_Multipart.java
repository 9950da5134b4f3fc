// Stand-in for Minecraft Transport Simulator's AEntityF_Multipart: only the members this project uses.
package minecrafttransportsimulator.entities.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.BoundingBoxHitResult;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.jsondefs.AJSONItem;
import minecrafttransportsimulator.jsondefs.JSONSubDefinition;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

public abstract class AEntityF_Multipart<JSONDefinition extends AJSONItem> extends AEntityE_Interactable<JSONDefinition> {
    /** Every part on this entity, parts of parts included. */
    public final List<APart> allParts = new ArrayList<>();
    /** World-space collision boxes of this entity and its parts. */
    public final List<BoundingBox> allCollisionBoxes = new ArrayList<>();
    public BoundingBox encompassingBox = new BoundingBox(new Point3D(), 0, 0, 0);

    protected AEntityF_Multipart(AWrapperWorld world, JSONDefinition definition, JSONSubDefinition subDefinition) {
        super(world, definition, subDefinition);
    }

    /** Adds damage; at the definition's health the entity is out of health. */
    public void attack(Damage damage) {
        damageVar.setTo(damageVar.currentValue + damage.amount, true);
        if (definition != null && definition.general != null && definition.general.health > 0
                && damageVar.currentValue >= definition.general.health) {
            outOfHealth = true;
        }
    }

    public void attackProjectile(Damage damage, PartGun gun, Collection<BoundingBoxHitResult> hitBoxes) {
        attack(damage);
    }

    public Collection<BoundingBoxHitResult> getHitBoxes(Point3D pathStart, Point3D pathEnd, BoundingBox movementBounds, boolean generateList) {
        List<BoundingBoxHitResult> hits = new ArrayList<>();
        for (BoundingBox box : allCollisionBoxes) {
            BoundingBoxHitResult hit = box.getIntersection(pathStart, pathEnd);
            if (hit != null) {
                hits.add(hit);
            }
        }
        return hits;
    }

    public APart getPartWithBox(BoundingBox box) {
        for (APart part : allParts) {
            if (part.boundingBox == box || part.allCollisionBoxes.contains(box)) {
                return part;
            }
        }
        return null;
    }

    public void removePart(APart part, boolean doFinalTick, boolean notifyClients) {
        allParts.remove(part);
        part.isValid = false;
    }

    /** Adds the default parts of a newly placed entity; there are none here. */
    public void addPartsPostAddition(IWrapperPlayer placingPlayer, IWrapperNBT data) {
    }

    /**
     * This stub leaves boxes untouched, unlike the real class, which rebuilds them.
     */
    public void updateCollisionBoxes(boolean requiresDeltaUpdates) {
    }

    public void updateEncompassingBox() {
    }
}
