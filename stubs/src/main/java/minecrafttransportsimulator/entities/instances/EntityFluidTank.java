// Stand-in for Minecraft Transport Simulator's EntityFluidTank: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

public class EntityFluidTank {
    private final int maxLevel;
    private double fluidLevel;
    private String fluid = "";
    private String fluidMod = "";

    public EntityFluidTank(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public double getFluidLevel() {
        return fluidLevel;
    }

    public String getFluid() {
        return fluid;
    }

    public String getFluidMod() {
        return fluidMod;
    }

    /** Fills up to maxAmount of the fluid; returns the amount taken. */
    public double fill(String fluidName, String fluidModName, double maxAmount, boolean doFill) {
        if (fluidLevel > 0 && !fluid.equals(fluidName)) {
            return 0;
        }
        double amount = Math.max(0, Math.min(maxAmount, maxLevel - fluidLevel));
        if (doFill && amount > 0) {
            fluidLevel += amount;
            fluid = fluidName;
            fluidMod = fluidModName;
        }
        return amount;
    }

    /** Drains up to maxAmount; returns the amount removed. */
    public double drain(double maxAmount, boolean doDrain) {
        double amount = Math.max(0, Math.min(maxAmount, fluidLevel));
        if (doDrain) {
            fluidLevel -= amount;
            if (fluidLevel <= 0) {
                fluidLevel = 0;
                fluid = "";
                fluidMod = "";
            }
        }
        return amount;
    }
}
