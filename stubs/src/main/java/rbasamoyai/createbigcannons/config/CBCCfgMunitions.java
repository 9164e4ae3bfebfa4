// Stand-in for CBC's munitions config (not the real class): only the values the mod reads.
package rbasamoyai.createbigcannons.config;

public class CBCCfgMunitions extends CBCConfigBase {
    public final ConfigFloat minVelocityForPenetrationBonus = new ConfigFloat(1.0);
    public final ConfigFloat penetrationBonusScale = new ConfigFloat(0.5);
    public final ConfigBool damageRestriction = new ConfigBool(false);
}
