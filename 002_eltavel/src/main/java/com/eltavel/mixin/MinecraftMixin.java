/*
 * Redirects the ClientModLoader.begin call in the Minecraft constructor. The wrapper first loads
 * and initialises RenderStateShard with four nested shard types and RenderType with two nested
 * types, then makes the same begin call.
 */
package com.eltavel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.client.loading.ClientModLoader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    @org.spongepowered.asm.mixin.injection.Redirect(
        method = "<init>",
        at = @org.spongepowered.asm.mixin.injection.At(
            value = "INVOKE",
            target = "Lnet/minecraftforge/client/loading/ClientModLoader;begin(Lnet/minecraft/client/Minecraft;Lnet/minecraft/server/packs/repository/PackRepository;Lnet/minecraft/server/packs/resources/ReloadableResourceManager;)V"
        ),
        remap = false
    )
    private void redirectBegin(Minecraft minecraft, net.minecraft.server.packs.repository.PackRepository packRepository, net.minecraft.server.packs.resources.ReloadableResourceManager resourceManager) {
        // Load the RenderStateShard and RenderType classes before the mod loader begins.
        String[] classesToLoad = {
            "net.minecraft.client.renderer.RenderStateShard",
            "net.minecraft.client.renderer.RenderStateShard$ShaderStateShard",
            "net.minecraft.client.renderer.RenderStateShard$TextureStateShard",
            "net.minecraft.client.renderer.RenderStateShard$EmptyTextureStateShard",
            "net.minecraft.client.renderer.RenderStateShard$MultiTextureStateShard",
            "net.minecraft.client.renderer.RenderType",
            "net.minecraft.client.renderer.RenderType$CompositeRenderType",
            "net.minecraft.client.renderer.RenderType$TransientRenderType"
        };
        // Class.forName with one argument also initialises the class, so static initialisers run
        // here in array order, outer classes before nested ones; a failure on one name is
        // swallowed and the rest still load.
        for (String cls : classesToLoad) {
            try {
                Class.forName(cls);
            } catch (Throwable ignored) {
                // Not fatal at this point
            }
        }
        
        // A redirect removes the original call, so begin must be invoked here or mod loading would
        // never start; the arguments pass through unchanged.
        net.minecraftforge.client.loading.ClientModLoader.begin(minecraft, packRepository, resourceManager);
    }
}
