/* Stand-in for the Bukkit API (stubs/), not the real one: only the members that the plug-in and the stand-in server call. */
package org.bukkit;

/** One instance per world name, so the same world compares equal by reference. */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
