package me.allano.tpaplus.ut;

import me.allano.tpaplus.TPAplus;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class checker {
    /**
     * Returns true whenever settings.allow_cross_world is set, whatever the worlds are. Otherwise
     * it compares the two World references.
     */
    public static boolean sameWorldCheck(@NotNull Player requester, @NotNull Player accepter) {
        World requesterWorld = requester.getLocation().getWorld();
        World accepterWorld = accepter.getLocation().getWorld();

        Plugin plugin = TPAplus.getInstance();

        // if cross world is allowed return true
        if (plugin.getConfig().getBoolean("settings.allow_cross_world")) {
            return true;
        }

        // If both worlds are the same return true
        return requesterWorld == accepterWorld;
    }
}
