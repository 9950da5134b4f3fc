/*
 * Guards chunk rebuild requests on a renderer class that may not be present. @Pseudo lets the
 * mixin exist without that class, and require = 0 lets the injection go unapplied without an
 * error. Before each scheduleRebuildForChunk call, the renderer's renderSectionManager field is
 * read by reflection, and the request is cancelled when it is null.
 */
package com.eltavel.mixin;

import java.lang.reflect.Field;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer", remap = false)
public abstract class EmbeddiumWorldRendererMixin {

    /**
     * Filled on the first check and reused afterwards, so the lookup and setAccessible happen once
     * per loaded class.
     */
    private static Field flpv$renderSectionManagerField;

    /**
     * Skips a chunk rebuild request when the renderer's renderSectionManager is already null,
     * e.g. after the world has been unloaded.
     */
    @Inject(method = "scheduleRebuildForChunk(IIIZ)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    @Dynamic("Embeddium/Sodium compatibility guard for late chunk rebuild packets during world unload.")
    private void flpv$skipLateChunkRebuildAfterRendererUnload(int x, int y, int z, boolean important, CallbackInfo ci) {
        if (flpv$isRenderSectionManagerUnloaded(this)) {
            ci.cancel();
        }
    }

    private static boolean flpv$isRenderSectionManagerUnloaded(Object renderer) {
        try {
            Field field = flpv$renderSectionManagerField;
            if (field == null) {
                // getDeclaredField finds only fields declared on the runtime class itself, not
                // inherited ones; a missing field raises an exception that is handled below.
                field = renderer.getClass().getDeclaredField("renderSectionManager");
                field.setAccessible(true);
                flpv$renderSectionManagerField = field;
            }
            return field.get(renderer) == null;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
