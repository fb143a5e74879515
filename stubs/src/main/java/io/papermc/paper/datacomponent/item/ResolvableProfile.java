// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.PlayerProfile;

import dev.tordatro.standin.StandInProfile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Profiles carry only an id, a name and a textures flag, unlike Paper's, which also keep the
 * property values.
 */
public interface ResolvableProfile {
    static ResolvableProfile resolvableProfile(PlayerProfile profile) {
        return new StandInProfile(profile.getId(), profile.getName(), profile.hasTextures());
    }

    static Builder resolvableProfile() {
        return new StandInProfile(null, null, false);
    }

    UUID uuid();

    String name();

    CompletableFuture<PlayerProfile> resolve();

    interface Builder {
        Builder uuid(UUID id);

        Builder name(String name);

        ResolvableProfile build();
    }
}
