// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getId();

    String getName();

    boolean hasTextures();
}
