// Stand-in for Brigadier's Message (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
