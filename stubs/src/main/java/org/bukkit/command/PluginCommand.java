/* Stand-in for the Bukkit API (stubs/), not the real one: only the members that the plug-in and the stand-in server call. */
package org.bukkit.command;

/** A command that plugin.yml declares; the server hands it to the executor that the plug-in sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
