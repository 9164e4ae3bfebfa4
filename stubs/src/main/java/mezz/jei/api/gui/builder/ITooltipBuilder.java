// Stand-in for JEI's ITooltipBuilder (not the real class).
package mezz.jei.api.gui.builder;

import java.util.Collection;
import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);

    default void addAll(Collection<? extends Component> lines) {
        for (Component line : lines) add(line);
    }
}
