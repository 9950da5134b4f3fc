// Stand-in for Minecraft Transport Simulator's Damage: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.systems.LanguageSystem;

public class Damage {
    public final double amount;
    public final BoundingBox box;
    /** Spelled as the project reads it. */
    public final AEntityB_Existing damgeSource;
    public final IWrapperEntity entityResponsible;
    public final LanguageSystem.LanguageEntry language;
    public boolean isExplosion;
    public boolean ignoreArmor;
    public boolean ignoreCooldown;
    public boolean bypassIgnoredExplosiveDamage;

    public Damage(double amount, BoundingBox box, AEntityB_Existing damgeSource, IWrapperEntity entityResponsible, LanguageSystem.LanguageEntry language) {
        this.amount = amount;
        this.box = box;
        this.damgeSource = damgeSource;
        this.entityResponsible = entityResponsible;
        this.language = language;
    }

    public Damage ignoreArmor() {
        ignoreArmor = true;
        return this;
    }

    public Damage ignoreCooldown() {
        ignoreCooldown = true;
        return this;
    }

    public Damage setExplosive() {
        isExplosion = true;
        return this;
    }

    public Damage bypassIgnoredExplosiveDamage() {
        bypassIgnoredExplosiveDamage = true;
        return this;
    }
}
