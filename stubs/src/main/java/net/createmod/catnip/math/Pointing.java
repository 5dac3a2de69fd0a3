/* Stand-in for Catnip's Pointing: the screen directions a Ponder control hint can point that the mods use. */
package net.createmod.catnip.math;

public enum Pointing {
    UP, DOWN
}
