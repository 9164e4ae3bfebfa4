// Stand-in for CBC's config base (not the real class): simple value holders that keep what is set.
package rbasamoyai.createbigcannons.config;

public abstract class CBCConfigBase {
    public static class ConfigFloat {
        private final double defaultValue;
        private double value;

        public ConfigFloat(double defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public double get() { return value; }
        public float getF() { return (float) value; }
        public void set(double value) { this.value = value; }
        public double getDefault() { return defaultValue; }
    }

    public static class ConfigBool {
        private boolean value;

        public ConfigBool(boolean defaultValue) {
            this.value = defaultValue;
        }

        public boolean get() { return value; }
        public void set(boolean value) { this.value = value; }
    }
}
