/*
 * Lets a requester withdraw a request they sent to a named online player. The tpa map is checked
 * first, with tpaListApplies deciding, and then the tpahere map; both are keyed by the receiving
 * player. The sender is removed from whichever list holds them, the key is dropped when that list
 * empties, and both players are told. Once the entry is gone, TpaCommand's expiry task for the
 * pair finds nothing and sends no expiry messages.
 */
package me.allano.tpaplus.commands;

import java.util.List;

import me.allano.tpaplus.TPAplus;
import me.allano.tpaplus.ut.Message_Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TpaCancel implements CommandExecutor {
    private final TPAplus plugin;

    public TpaCancel(TPAplus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("tpaplus.tpacancel")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // With no argument, only the usage message is sent.
        if (args.length == 0) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.usage"), player));
            return true;
        }

        if (args.length == 1) {
            // This matches the exact name of an online player, so an offline target cannot be
            // named here.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.player_not_found"), player));
                return true;
            }

            // Naming yourself is rejected before either map is looked up.
            if (target == player) {
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.cannot_cancel_self"), player));
                return true;
            }

            // Check for pending requests
            if (TpaCommand.tpaRequests.containsKey(target) && TpaCommand.tpaListApplies(target, player)) {
                // The tpa map takes precedence. The tpahere list is searched when the tpa list does
                // not hold this sender.
                List<Player> targetRequests = TpaCommand.tpaRequests.get(target);

                // This is reachable only when tpaListApplies passed because the target has no
                // tpahere entry. For example, with the target's tpa list [A], sender B is told
                // that no request is pending.
                if (!targetRequests.contains(player)) {
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.no_pending_request"), player, target));
                    return true;
                }

                // Remove the request
                targetRequests.remove(player);
                // The key is dropped when the list becomes empty, so accept's no-argument lookup
                // and the other commands see the target as holding no tpa requests.
                if (targetRequests.isEmpty()) {
                    TpaCommand.tpaRequests.remove(target);
                } else {
                    TpaCommand.tpaRequests.put(target, targetRequests);
                }

                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.request_canceled"), player, target));
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.notify_canceled"), player, target));
            } else if (TpaCommand.tpaHereRequests.containsKey(target)) {
                List<Player> targetRequests = TpaCommand.tpaHereRequests.get(target);

                // The sender is searched for in the tpahere list only after the tpa list was found
                // not to govern this pair.
                if (targetRequests.contains(player)) {
                    targetRequests.remove(player);
                    if (targetRequests.isEmpty()) {
                        TpaCommand.tpaHereRequests.remove(target);
                    } else {
                        TpaCommand.tpaHereRequests.put(target, targetRequests);
                    }

                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.request_canceled"), player, target));
                    target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.notify_canceled"), player, target));
                } else {
                    player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.no_pending_request"), player, target));
                }
            } else {
                // Neither map has an entry for the target, so there is nothing to cancel.
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaCancel.no_pending_request"), player, target));
            }

            return true;
        }

        // With two or more arguments, nothing is sent. Returning true stops Bukkit from printing
        // the command's usage text from plugin.yml.
        return true;
    }
}
