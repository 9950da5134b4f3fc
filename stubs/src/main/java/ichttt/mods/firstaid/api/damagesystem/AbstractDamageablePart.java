// Stand-in for FirstAid's AbstractDamageablePart: only the members this project uses.
package ichttt.mods.firstaid.api.damagesystem;

public abstract class AbstractDamageablePart {
    private final int maxHealth;
    public float currentHealth;

    protected AbstractDamageablePart(int maxHealth) {
        this.maxHealth = maxHealth;
        this.currentHealth = maxHealth;
    }

    public int getMaxHealth() {
        return maxHealth;
    }
}
