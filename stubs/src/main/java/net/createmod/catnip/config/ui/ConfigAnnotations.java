// Stand-in for Catnip's ConfigAnnotations (not the real class): annotations written into config
// comments as "[@cui:name:value]".
package net.createmod.catnip.config.ui;

public class ConfigAnnotations {
    public interface ConfigAnnotation {
        String getName();

        String getValue();

        default String asComment() {
            String value = getValue();
            return "[@cui:" + getName() + (value == null ? "" : ":" + value) + "]";
        }
    }

    public enum RequiresRelog implements ConfigAnnotation {
        TRUE;

        @Override public String getName() { return "RequiresRelog"; }
        @Override public String getValue() { return "true"; }
    }

    public enum RequiresRestart implements ConfigAnnotation {
        CLIENT("client"), SERVER("server"), BOTH("both");

        private final String value;

        RequiresRestart(String value) { this.value = value; }

        @Override public String getName() { return "RequiresRestart"; }
        @Override public String getValue() { return value; }
    }
}
