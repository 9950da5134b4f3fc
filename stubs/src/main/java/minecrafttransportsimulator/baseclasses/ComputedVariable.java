// Stand-in for Minecraft Transport Simulator's ComputedVariable: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

public class ComputedVariable {
    public final String variableKey;
    public double currentValue;
    public boolean isActive;

    public ComputedVariable(String variableKey, double initialValue) {
        this.variableKey = variableKey;
        setTo(initialValue, false);
    }

    /**
     * sendPacket is ignored in this stub, unlike the real class, which also syncs the value.
     */
    public void setTo(double value, boolean sendPacket) {
        currentValue = value;
        isActive = value > 0;
    }
}
