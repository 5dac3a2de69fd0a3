/* Stand-in for Catnip's Pointing: the four screen directions a Ponder control hint can point. */
package net.createmod.catnip.math;

public enum Pointing {
    UP, DOWN
}
