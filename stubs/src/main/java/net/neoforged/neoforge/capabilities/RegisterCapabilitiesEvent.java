// Stand-in for NeoForge's RegisterCapabilitiesEvent (not the real class): registers capability
// providers (kept by each BlockCapability and listed here).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** One registration: the capability, and the block entity type or the blocks it was registered for. */
    public record Registration(BlockCapability<?, ?> capability, BlockEntityType<?> blockEntityType, List<Block> blocks, Object provider) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public RegisterCapabilitiesEvent() {
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
                                                                   ICapabilityProvider<? super BE, C, T> provider) {
        Objects.requireNonNull(provider);
        capability.addBlockEntityProvider(blockEntityType, provider);
        registrations.add(new Registration(capability, blockEntityType, List.of(), provider));
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        Objects.requireNonNull(provider);
        if (blocks.length == 0) {
            throw new IllegalArgumentException("Must register at least one block");
        }
        for (Block block : blocks) {
            capability.addBlockProvider(provider, Objects.requireNonNull(block));
        }
        registrations.add(new Registration(capability, null, List.of(blocks), provider));
    }

    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) {
        return capability.hasBlockProvider(block);
    }

    /**
     * NeoForge's event has no such list; this method and the Registration record are additions of
     * this stub.
     */
    public List<Registration> getRegistrations() {
        return Collections.unmodifiableList(registrations);
    }
}
