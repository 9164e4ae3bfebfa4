/*
 * AMMO_CONTAINER and NONE map to the inert profile in AmmoProfile.of.
 */
package com.lordavan.create_armored_constructs.cookoff;

public enum AmmoType { NONE, PROJECTILE, AUTOCANNON_AMMO, PROPELLANT, CARTRIDGE, EXPLOSIVE_SHELL, AMMO_CONTAINER }
