// Stand-in for CBC's BigCannonMaterialProperties (not the real class): the numbers that make a cannon material.
package rbasamoyai.createbigcannons.cannons.big_cannons.material;

public record BigCannonMaterialProperties(double minimumVelocityPerBarrel, float weight, int maxSafePropellantStress,
                                          FailureMode failureMode, boolean connectsInSurvival, boolean isWeldable,
                                          int weldDamage, int weldStressPenalty, float minimumSpread,
                                          float spreadReductionPerBarrel) {

    public enum FailureMode {
        RUPTURE,
        FRAGMENT
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double minimumVelocityPerBarrel = 1.0;
        private float weight = 2.0f;
        private int maxSafePropellantStress = 4;
        private FailureMode failureMode = FailureMode.RUPTURE;
        private boolean connectsInSurvival;
        private boolean isWeldable;
        private int weldDamage;
        private int weldStressPenalty;
        private float minimumSpread = 0.05f;
        private float spreadReductionPerBarrel = 1.0f;

        public Builder minimumVelocityPerBarrel(double value) { this.minimumVelocityPerBarrel = value; return this; }
        public Builder weight(float value) { this.weight = value; return this; }
        public Builder maxSafePropellantStress(int value) { this.maxSafePropellantStress = value; return this; }
        public Builder failureMode(FailureMode value) { this.failureMode = value; return this; }
        public Builder connectsInSurvival(boolean value) { this.connectsInSurvival = value; return this; }
        public Builder isWeldable(boolean value) { this.isWeldable = value; return this; }
        public Builder weldDamage(int value) { this.weldDamage = value; return this; }
        public Builder weldStressPenalty(int value) { this.weldStressPenalty = value; return this; }
        public Builder minimumSpread(float value) { this.minimumSpread = value; return this; }
        public Builder spreadReductionPerBarrel(float value) { this.spreadReductionPerBarrel = value; return this; }

        public BigCannonMaterialProperties build() {
            return new BigCannonMaterialProperties(minimumVelocityPerBarrel, weight, maxSafePropellantStress, failureMode,
                connectsInSurvival, isWeldable, weldDamage, weldStressPenalty, minimumSpread, spreadReductionPerBarrel);
        }
    }
}
