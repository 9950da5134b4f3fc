// Stand-in for Curios' CuriosScreen: only the members this project uses (a mixin target).
package top.theillusivec4.curios.client.gui;

/**
 * Empty and without a superclass in this stub, unlike Curios, where this screen has fields and
 * methods.
 */
public class CuriosScreen {
}
