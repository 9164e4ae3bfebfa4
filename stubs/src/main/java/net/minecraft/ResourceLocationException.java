// Stand-in for Minecraft's ResourceLocationException (not the real class): thrown for a malformed resource location.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }

    public ResourceLocationException(String message, Throwable cause) { super(message, cause); }
}
