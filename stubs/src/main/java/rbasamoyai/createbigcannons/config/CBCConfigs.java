// Stand-in for CBC's CBCConfigs (not the real class).
package rbasamoyai.createbigcannons.config;

public final class CBCConfigs {
    private static final CBCCfgServer SERVER = new CBCCfgServer();

    private CBCConfigs() {
    }

    public static CBCCfgServer server() {
        return SERVER;
    }
}
