// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();

    String getVersion();
}
