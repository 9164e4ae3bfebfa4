// Stand-in for CBC's cannon barrel block (not the real class).
package rbasamoyai.createbigcannons.cannons.big_cannons;

import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

public class BigCannonBarrelBlock extends BigCannonTubeBlock {
    public BigCannonBarrelBlock(Properties properties, BigCannonMaterial material) {
        super(properties, material);
    }
}
