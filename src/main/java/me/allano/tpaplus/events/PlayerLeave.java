/*
 * Tells requesters when the player they asked to teleport with quits, then clears that player's
 * pending requests. On quit it reads the quitting player's lists from TpaCommand's tpa and tpahere
 * maps, messages every requester in each with the logout text, and removes both entries so no
 * request stays keyed to an offline player.
 */
package me.allano.tpaplus.events;

import java.util.List;

import me.allano.tpaplus.TPAplus;
import me.allano.tpaplus.commands.TpaCommand;
import me.allano.tpaplus.ut.Message_Placeholder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLeave implements Listener {
    private final TPAplus plugin;

    public PlayerLeave(TPAplus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        List<Player> tpa = TpaCommand.tpaRequests.get(player);

        List<Player> tpahere = TpaCommand.tpaHereRequests.get(player);

        if (tpa != null) {
            // The requester fills {player} and the quitting player fills {target} in the logout
            // text.
            for (Player requester : tpa) {
                requester.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.logout.logout_message"), requester, player));
            }
        }

        if (tpahere != null) {
            for (Player requester : tpahere) {
                requester.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.logout.logout_message"), requester, player));
            }
        }

        // Removal comes after both loops so the lists are still readable while messaging.
        TpaCommand.tpaRequests.remove(player);
        TpaCommand.tpaHereRequests.remove(player);
    }
}
