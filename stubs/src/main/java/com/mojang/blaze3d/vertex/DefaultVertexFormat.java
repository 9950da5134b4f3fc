// Stand-in for Minecraft's DefaultVertexFormat: only the members this project uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
}
