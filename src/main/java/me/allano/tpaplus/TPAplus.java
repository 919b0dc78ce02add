/*
 * Enables the plug-in when the server loads it. It keeps this instance in a static field for code
 * that holds no reference to it, and writes the default config.yml if the data folder has none. It
 * then binds the five commands to executors that each get this plug-in, and registers the move and
 * quit listeners.
 */
package me.allano.tpaplus;

import me.allano.tpaplus.commands.TpaAccept;
import me.allano.tpaplus.commands.TpaCancel;
import me.allano.tpaplus.commands.TpaCommand;
import me.allano.tpaplus.commands.TpaDeny;
import me.allano.tpaplus.commands.TpaHere;
import me.allano.tpaplus.events.MoveEvent;
import me.allano.tpaplus.events.PlayerLeave;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class that the server creates from plugin.yml.
 */
public final class TPAplus extends JavaPlugin {
    private static TPAplus instance;

    @Override
    public void onEnable() {
        // Set first: Message_Placeholder and MoveEvent read it when they are first loaded or created.
        instance = this;
        saveDefaultConfig();

        // getCommand gives null for a name missing from the commands section of plugin.yml, so
        // these five names must match that file.
        getCommand("tpa").setExecutor(new TpaCommand(this));
        getCommand("tpahere").setExecutor(new TpaHere(this));
        getCommand("tpaaccept").setExecutor(new TpaAccept(this));
        getCommand("tpadeny").setExecutor(new TpaDeny(this));
        getCommand("tpacancel").setExecutor(new TpaCancel(this));

        getServer().getPluginManager().registerEvents(new MoveEvent(), this);
        getServer().getPluginManager().registerEvents(new PlayerLeave(this), this);
    }

    public static TPAplus getInstance() {
        return instance;
    }
}
