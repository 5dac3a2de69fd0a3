/* Stand-in for JEI's IRecipeRegistration: the phase in which plugins add recipes. */
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
