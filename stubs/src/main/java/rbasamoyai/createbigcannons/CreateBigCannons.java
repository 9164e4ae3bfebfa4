// Stand-in for CBC's main class (not the real class): mod id and the explosion entry point the mod uses.
package rbasamoyai.createbigcannons;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.remix.CustomExplosion;

public final class CreateBigCannons {
    public static final String MOD_ID = "createbigcannons";

    private CreateBigCannons() {
    }

    public static ResourceLocation resource(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Runs an explosion on the server (CBC explosions through their block hook, others the vanilla way), then finalizes it. */
    public static void handleCustomExplosion(Level level, Explosion explosion) {
        if (level.isClientSide) return;
        if (explosion instanceof CustomExplosion custom) {
            custom.explodeCustom();
        } else {
            explosion.explode();
        }
        explosion.finalizeExplosion(true);
    }
}
