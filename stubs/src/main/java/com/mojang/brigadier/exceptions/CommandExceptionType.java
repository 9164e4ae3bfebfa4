// Stand-in for Brigadier's CommandExceptionType (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
