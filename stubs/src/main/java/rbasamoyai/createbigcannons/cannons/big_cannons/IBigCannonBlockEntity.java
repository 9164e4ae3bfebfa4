// Stand-in for CBC's IBigCannonBlockEntity (not the real class).
package rbasamoyai.createbigcannons.cannons.big_cannons;

public interface IBigCannonBlockEntity {
    BigCannonBehavior cannonBehavior();
}
