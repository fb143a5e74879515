// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
