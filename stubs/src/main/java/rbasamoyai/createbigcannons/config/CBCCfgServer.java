// Stand-in for CBC's server config (not the real class).
package rbasamoyai.createbigcannons.config;

public class CBCCfgServer extends CBCConfigBase {
    public final CBCCfgMunitions munitions = new CBCCfgMunitions();
}
