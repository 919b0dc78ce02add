/*
 * Fills placeholders in config message templates and applies color codes. The three-argument form
 * substitutes both players' names and worlds, the requester's remaining cooldown in whole seconds
 * and the configured cooldown; the two-argument form handles only the target side plus teleport
 * delay and cooldown. Both turn a literal backslash-n into a newline and translate '&' color codes
 * last, so codes inside substituted names are translated too.
 */
package me.allano.tpaplus.ut;

import java.util.Objects;

import me.allano.tpaplus.TPAplus;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Message_Placeholder {

    static Plugin plugin = TPAplus.getInstance();

    public static String placeholder(String message, Player requester, Player accepter){
        if (message == null) {
            return ChatColor.RED + "Error: Missing message in config!";
        }
        message = message.replace("{player}", requester.getName());
        message = message.replace("{target}", accepter.getName());
        message = message.replace("{player_world}", requester.getWorld().getName());
        message = message.replace("{target_world}", accepter.getWorld().getName());
        // Integer division truncates: 2999 ms left shows as 2.
        message = message.replace("{timeleft}", String.valueOf(CooldownManager.getTimeLeft(requester) / 1000));
        // Throws if settings.cooldown is absent from the config.
        message = message.replace("{wait_time}", Objects.requireNonNull(plugin.getConfig().getString("settings.cooldown")));
        message = message.replace("\\n", "\n");
        message = ChatColor.translateAlternateColorCodes('&', message);
        return message;
    }

    public static String placeholder(String message, Player accepter){
        message = message.replace("{target}", accepter.getName());
        message = message.replace("{target_world}", accepter.getWorld().getName());
        message = message.replace("{time}", Objects.requireNonNull(plugin.getConfig().getString("settings.teleport_delay")));
        message = message.replace("{wait_time}", Objects.requireNonNull(plugin.getConfig().getString("settings.cooldown")));
        message = message.replace("\\n", "\n");
        message = ChatColor.translateAlternateColorCodes('&', message);
        return message;
        
    }
}
