/*
 * Lets the receiving player refuse requests. With no argument, the player's whole tpa list is
 * dropped at once. With a name, that one requester is removed from the tpa list or, if
 * tpaListApplies says otherwise, from the tpahere list, and both players are notified. Lists are
 * edited in place in TpaCommand's maps, and the key is removed when a list empties so the other
 * commands see no request. Expiry tasks for removed pairs then find nothing to do.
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

public class TpaDeny implements CommandExecutor {

    private final TPAplus plugin;

    public TpaDeny(TPAplus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player target = (Player) sender;

        if (!target.hasPermission("tpaplus.tpadeny")) {
            target.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // /tpadeny or /tpadeny <player>
        if (args.length == 0) {
            // General deny: drop all pending tpa requests
            if (TpaCommand.tpaRequests.containsKey(target)) {
                // Only the tpa entry is removed, and any tpahere entry stays. No message goes to
                // the target or the requesters when this succeeds.
                TpaCommand.tpaRequests.remove(target);
            } else {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.no_request"), target));
            }
        } else if (args.length == 1) {
            // Specific deny: Deny a specific player's request
            Player player = Bukkit.getPlayerExact(args[0]);
            // The self check comes first; a null lookup never equals the target, so an unknown
            // name falls through to the null check below.
            if (player == target) {
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.tpaDeny_to_yourself"), player, target));
                return true;
            }
            if (player == null) {
                target.sendMessage(ChatColor.RED + "The specified player could not be found.");
                return true;
            }

            // The tpa list is searched first. The tpahere list is searched when the tpa list does
            // not hold this player.
            if (TpaCommand.tpaRequests.containsKey(target) && TpaCommand.tpaRequests.get(target) != null
                    && TpaCommand.tpaListApplies(target, player)) {
                List<Player> targetRequests = TpaCommand.tpaRequests.get(target);
                // This check fails only when tpaListApplies passed because the target has no
                // tpahere entry. For example, with the target's tpa list [A], `/tpadeny B` gets
                // no_request.
                if (!targetRequests.contains(player)) {
                    target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.no_request"), player, target));
                    return true;
                }

                // The map holds this same list object, so removing the player here is visible
                // through the map without putting the list back.
                targetRequests.remove(player);
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.notify_denied"), player, target));
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.denied"), player, target));

                // Dropping the empty list's key lets accept's no-argument lookup and the
                // containsKey checks in other commands treat the target as holding no tpa
                // requests.
                if (targetRequests.isEmpty()) {
                    TpaCommand.tpaRequests.remove(target);
                }
            } else if (TpaCommand.tpaHereRequests.containsKey(target) && TpaCommand.tpaHereRequests.get(target) != null) {
                List<Player> targetRequests = TpaCommand.tpaHereRequests.get(target);
                // Reached when the tpa list does not govern this pair, so the player must be in
                // the tpahere list for the deny to go through.
                if (!targetRequests.contains(player)) {
                    target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.no_request"), player, target));
                    return true;
                }

                targetRequests.remove(player);
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.notify_denied"), player, target));
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.denied"), player, target));

                if (targetRequests.isEmpty()) {
                    TpaCommand.tpaHereRequests.remove(target);
                }
            } else {
                // Neither map has an entry for the target.
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.no_tpa_available"), player, target));
            }
        } else {
            // Two or more arguments get the usage message.
            target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaDeny.usage"), target));
        }
        return true;
    }
}
