// Stand-in for Forge's IKeyConflictContext: only the members this project uses.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
