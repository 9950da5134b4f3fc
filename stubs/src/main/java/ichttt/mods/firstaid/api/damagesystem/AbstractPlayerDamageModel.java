// Stand-in for FirstAid's AbstractPlayerDamageModel: only the members this project uses.
package ichttt.mods.firstaid.api.damagesystem;

/** A player's eight body parts. */
public abstract class AbstractPlayerDamageModel {
    public final AbstractDamageablePart HEAD;
    public final AbstractDamageablePart LEFT_ARM;
    public final AbstractDamageablePart LEFT_LEG;
    public final AbstractDamageablePart LEFT_FOOT;
    public final AbstractDamageablePart BODY;
    public final AbstractDamageablePart RIGHT_ARM;
    public final AbstractDamageablePart RIGHT_LEG;
    public final AbstractDamageablePart RIGHT_FOOT;

    protected AbstractPlayerDamageModel(AbstractDamageablePart head, AbstractDamageablePart leftArm, AbstractDamageablePart leftLeg,
            AbstractDamageablePart leftFoot, AbstractDamageablePart body, AbstractDamageablePart rightArm,
            AbstractDamageablePart rightLeg, AbstractDamageablePart rightFoot) {
        HEAD = head;
        LEFT_ARM = leftArm;
        LEFT_LEG = leftLeg;
        LEFT_FOOT = leftFoot;
        BODY = body;
        RIGHT_ARM = rightArm;
        RIGHT_LEG = rightLeg;
        RIGHT_FOOT = rightFoot;
    }
}
