/*
 * Accepts a pending teleport request for the player who runs the command, then moves one of the
 * two players after a configured delay. The requester is either named in the argument or, with no
 * argument, taken as the newest entry in the tpa list and then in the tpahere list. That requester
 * is removed from TpaCommand's shared maps before the move is scheduled, so TpaCommand's expiry
 * task for the pair finds nothing left to expire. Each delayed move is a scheduler task stored in
 * a static map keyed by the player to be moved, and the task removes its own entry when it runs.
 */
package me.allano.tpaplus.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.allano.tpaplus.TPAplus;
import me.allano.tpaplus.ut.Message_Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /tpaaccept, run by the player who received the request. A tpa request moves the
 * requester to the sender; a tpahere request moves the sender to the requester.
 */
public class TpaAccept implements CommandExecutor {

    private final TPAplus plugin;
    /**
     * Pending delayed teleports, keyed by the player to be moved. The task removes its own entry
     * when it runs, whether or not the teleport happens.
     */
    private static final Map<Player, BukkitTask> teleportTasks = new HashMap<>();

    public TpaAccept(TPAplus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // The delay is configured in seconds and converted to server ticks at 20 per second, so a
        // value of 3 gives a 60-tick delay before the move.
        int time = plugin.getConfig().getInt("settings.teleport_delay") * 20;

        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player target = (Player) sender;

        if (!target.hasPermission("tpaplus.tpaaccept")) {
            target.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        Player player;
        if (args.length == 0) {
            // The tpa list wins when it has any entry, and its last element is the most recently
            // added requester because TpaCommand appends. The isEmpty checks keep an empty list
            // left in a map from being indexed at -1.
            if (TpaCommand.tpaRequests.containsKey(target) && !TpaCommand.tpaRequests.get(target).isEmpty()) {
                List<Player> requests = TpaCommand.tpaRequests.get(target);
                player = requests.get(requests.size() - 1);
            } else if (TpaCommand.tpaHereRequests.containsKey(target) && !TpaCommand.tpaHereRequests.get(target).isEmpty()) {
                List<Player> requests = TpaCommand.tpaHereRequests.get(target);
                player = requests.get(requests.size() - 1);
            } else {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.not_have_any_request"), target));
                return true;
            }
        } else if (args.length == 1) {
            // This matches exact names of online players only. A player who is found but sent no
            // request is caught later by the contains checks.
            player = Bukkit.getPlayerExact(args[0]);

            if (player == null) {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.player_not_found"), target));
                return true;
            }
        } else {
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.usage"), target));
            return true;
        }

        // Ensure the requester is valid
        if (player == null) {
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.player_not_found"), target));
            return true;
        }

        // Handle teleport requests (tpaRequests)
        if (TpaCommand.tpaRequests.containsKey(target) && TpaCommand.tpaListApplies(target, player)) {
            // This branch is reached when the tpa list holds this requester, or when the target
            // has a tpa entry and no tpahere entry.
            List<Player> targetRequests = TpaCommand.tpaRequests.get(target);

            // This check fails only when tpaListApplies passed because there is no tpahere entry.
            // For example, with a tpa list of [A] and no tpahere entry, `/tpaaccept B` gets this
            // message.
            if (!targetRequests.contains(player)) {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.no_tpa_from_player"), player, target));
                return true;
            }

            // Accept request
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.accepted_requester"), player, target));
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.accepted_receiver"), player, target));

            // Remove the request
            targetRequests.remove(player);
            // The list is edited in place, and the key is dropped once the list is empty. Without
            // that, the no-argument lookup and other containsKey checks would still see the target
            // as holding requests.
            if (targetRequests.isEmpty()) {
                TpaCommand.tpaRequests.remove(target);
            } else {
                TpaCommand.tpaRequests.put(target, targetRequests);
            }

            // Schedule teleportation
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Both players are checked again when the delay ends, since either may have left.
                // The target's location is read at that moment, so the requester lands where the
                // target stands after the delay, not where the target stood when accepting.
                if (target.isOnline() && player.isOnline()) {
                    teleportTasks.remove(player);
                    player.teleport(target.getLocation());
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.teleport_success_sender"), player, target));
                    target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.teleport_success_receiver"), player, target));
                } else {
                    // If either player is offline, the move is cancelled. The map entry is still
                    // removed so that the finished task is not tracked.
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.requester_not_online"), player, target));
                    teleportTasks.remove(player);
                }
            }, time);

            // Register the pending task
            teleportTasks.put(player, task);
        }
        // Handle TPAHere requests (tpaHereRequests)
        else if (TpaCommand.tpaHereRequests.containsKey(target)) {
            // Otherwise it follows the same steps as above, using the tpahere list, with the roles
            // reversed: the target is the one moved, to the requester.
            List<Player> targetTpaHereRequests = TpaCommand.tpaHereRequests.get(target);

            // This is the same membership check as in the tpa branch, applied to the tpahere list.
            if (!targetTpaHereRequests.contains(player)) {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.no_tpa_from_player"), player, target));
                return true;
            }

            // Accept request
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.accepted_requester"), player, target));
            // Compared with the tpa branch, the two accepted messages go to swapped recipients.
            // The target, who will be moved, received accepted_requester just above, and the
            // requester gets accepted_receiver.
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.accepted_receiver"), player, target));

            // Remove the request
            targetTpaHereRequests.remove(player);
            if (targetTpaHereRequests.isEmpty()) {
                TpaCommand.tpaHereRequests.remove(target);
            } else {
                TpaCommand.tpaHereRequests.put(target, targetTpaHereRequests);
            }

            // Schedule teleportation
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The target is teleported to the requester's location as read when the task runs,
                // and the task entry is keyed by the target because the target is the one being
                // moved.
                if (target.isOnline() && player.isOnline()) {
                    teleportTasks.remove(target);
                    target.teleport(player.getLocation());
                    target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.teleport_success_sender"), player, target));
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.teleport_success_receiver"), player, target));
                } else {
                    // The not-online notice goes to the requester in this branch too, even though
                    // here the target is the one who would move.
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.requester_not_online"), player, target));
                    teleportTasks.remove(target);
                }
            }, time);

            // Register the pending task
            teleportTasks.put(target, task);
        } else {
            // This is reached when neither map has an entry for the target, for example when a
            // name is given but the target holds no requests at all.
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaAccept.not_have_any_request"), player, target));
        }

        return true;
    }
    /**
     * This returns the static map itself, shared by every instance, so anything done through it
     * acts on the tasks tracked here.
     */
    public static Map<Player, BukkitTask> getTeleportTasks() {
        return teleportTasks;
    }
}
