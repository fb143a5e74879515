// Stand-in for Paper's player profiles (see README.md): a UUID, a name and whether it has a skin.
package dev.tordatro.standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

/** One class serves as profile, resolvable profile and the builder of one. */
public final class StandInProfile implements PlayerProfile, ResolvableProfile, ResolvableProfile.Builder {
    private UUID id;
    private String name;
    private final boolean textured;

    public StandInProfile(UUID id, String name, boolean textured) {
        this.id = id;
        this.name = name;
        this.textured = textured;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public UUID uuid() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public boolean hasTextures() {
        return textured;
    }

    @Override
    public Builder uuid(UUID id) {
        this.id = id;
        return this;
    }

    @Override
    public Builder name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public ResolvableProfile build() {
        return new StandInProfile(id, name, textured);
    }

    @Override
    public CompletableFuture<PlayerProfile> resolve() {
        return ((StandInServer) Bukkit.getServer()).resolve(id, name);
    }
}
