// Stand-in for Flywheel's Models (not the real class): wraps a partial model as a Model.
package dev.engine_room.flywheel.lib.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class Models {
    private static final Map<PartialModel, Model> PARTIAL = new ConcurrentHashMap<>();

    private Models() {
    }

    public static Model partial(PartialModel partial) {
        return PARTIAL.computeIfAbsent(partial, PartialBackedModel::new);
    }

    public record PartialBackedModel(PartialModel partial) implements Model {
    }
}
