// Stand-in for FML's IExtensionPoint (not the real class): marker for ModContainer extension points.
package net.neoforged.fml;

public interface IExtensionPoint {
}
