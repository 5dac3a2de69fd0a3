/* Stand-in for FML's IExtensionPoint: marker for the extensions a mod container can carry (for example a config screen factory). */
package net.neoforged.fml;

public interface IExtensionPoint {
}
