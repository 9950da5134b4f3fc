// Stand-in for FirstAid's CapabilityExtendedHealthSystem: only the members this project uses.
package ichttt.mods.firstaid.api;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class CapabilityExtendedHealthSystem {
    public static final Capability<AbstractPlayerDamageModel> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {
    });

    private CapabilityExtendedHealthSystem() {
    }
}
