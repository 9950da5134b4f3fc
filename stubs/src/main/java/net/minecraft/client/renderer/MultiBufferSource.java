// Stand-in for Minecraft's MultiBufferSource: every render type gets a consumer that draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return builder;
        }

        public void m_109911_() {
        }

        public void m_109912_(RenderType renderType) {
        }
    }
}
