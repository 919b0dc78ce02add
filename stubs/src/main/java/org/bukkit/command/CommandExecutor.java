/* Stand-in for the Bukkit API (stubs/), not the real one: only the members that the plug-in and the stand-in server call. */
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
