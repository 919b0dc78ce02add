/*
 * Cancels a player's pending teleport when they walk away: on each move it looks the player up in
 * the task map from TpaAccept, and if a task is waiting and X or Z changed, it cancels the task,
 * drops it from the map and sends the configured cancel message.
 */
package me.allano.tpaplus.events;

import java.util.Map;

import me.allano.tpaplus.TPAplus;
import me.allano.tpaplus.commands.TpaAccept;
import me.allano.tpaplus.ut.Message_Placeholder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class MoveEvent implements Listener {

    Plugin plugin = TPAplus.getInstance();

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {


        // Get the Player and variables
        Player player = event.getPlayer();
        Map<Player, BukkitTask> teleportTasks = TpaAccept.getTeleportTasks();

        // Only horizontal change counts, so jumping, falling or turning the head alone leaves the
        // teleport running.
        if (teleportTasks.containsKey(player) && (event.getFrom().getX() != event.getTo().getX() || event.getFrom().getZ() != event.getTo().getZ())) {
            teleportTasks.get(player).cancel();
            teleportTasks.remove(player);

            // message to the player
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.move_cancel"), player));


        }
    }
}
