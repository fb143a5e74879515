// Stand-in for the Paper 1.21 API (see README.md): only the members that BetterBaltop calls.
package org.bukkit;

/** A place in a world; the stand-in has no worlds, so it holds nothing. */
public class Location {
}
