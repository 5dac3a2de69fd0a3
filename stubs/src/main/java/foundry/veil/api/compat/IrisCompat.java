/* Stand-in for Veil's IrisCompat: the Iris shader-pack bridge; INSTANCE is null because Iris is not present. */
package foundry.veil.api.compat;

public interface IrisCompat {
    IrisCompat INSTANCE = null;

    boolean areShadersLoaded();
}
