// Stand-in for CBC's MountedBigCannonContraption (not the real class).
package rbasamoyai.createbigcannons.cannon_control.contraption;

public class MountedBigCannonContraption extends AbstractMountedCannonContraption {
}
