/* Stand-in for the Bukkit API (stubs/), not the real one: only the members that the plug-in and the stand-in server call. */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
