// Stand-in for JEI's IFocusGroup (not the real class): the focused ingredients while a recipe is laid out.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };

    default boolean isEmpty() {
        return true;
    }
}
