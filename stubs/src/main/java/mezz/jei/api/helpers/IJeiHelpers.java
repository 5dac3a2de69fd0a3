/* Stand-in for JEI's IJeiHelpers: the helpers handed to plugins. */
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
