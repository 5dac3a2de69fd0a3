/* Stand-in for NeoForge's ExistingFileHelper: tells data generators which resources already exist; no resource packs are read here. */
package net.neoforged.neoforge.common.data;

public class ExistingFileHelper {
}
