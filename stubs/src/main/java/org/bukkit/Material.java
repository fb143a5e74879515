// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit;

public enum Material {
    ARROW,
    BARRIER,
    CLOCK,
    GOLD_INGOT,
    GRAY_STAINED_GLASS_PANE,
    HOPPER,
    NETHER_STAR,
    PAPER,
    PLAYER_HEAD
}
