// Stand-in for DataFixerUpper's Type (not the real class): only what the arcon mod and its stand-ins use (a data-fixer type tag; never inspected).
package com.mojang.datafixers.types;

public abstract class Type<A> {
    protected Type() {}
}
