// Stand-in for FirstAid's EventHandler: only the members this project uses.
package ichttt.mods.firstaid.common;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.tuple.Pair;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public final class EventHandler {
    /** Per hurt entity: the projectile and hit that decide which body part takes the damage. */
    public static final Map<Entity, Pair<Entity, HitResult>> hitList = new WeakHashMap<>();

    private EventHandler() {
    }
}
