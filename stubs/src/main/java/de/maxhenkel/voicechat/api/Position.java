// Stand-in for Simple Voice Chat's Position: only the members this project uses.
package de.maxhenkel.voicechat.api;

public record Position(double getX, double getY, double getZ) {
}
