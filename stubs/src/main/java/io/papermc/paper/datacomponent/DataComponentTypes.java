// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

public final class DataComponentTypes {
    public static final DataComponentType.Valued<ResolvableProfile> PROFILE = new DataComponentType.Valued<>() {
    };

    private DataComponentTypes() {
    }
}
