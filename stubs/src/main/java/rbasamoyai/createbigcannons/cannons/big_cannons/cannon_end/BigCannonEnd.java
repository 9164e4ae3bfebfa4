// Stand-in for CBC's BigCannonEnd (not the real class): how a cannon end is closed.
package rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end;

public enum BigCannonEnd {
    OPEN,
    PARTIAL,
    CLOSED
}
