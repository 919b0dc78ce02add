package me.allano.tpaplus.commands;

import java.util.ArrayList;
import java.util.List;

import me.allano.tpaplus.TPAplus;
import me.allano.tpaplus.ut.CooldownManager;
import me.allano.tpaplus.ut.Message_Placeholder;
import me.allano.tpaplus.ut.checker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /tpahere. The sender is stored in the target's pending list in
 * TpaCommand.tpaHereRequests, which is keyed by the target.
 */
public class TpaHere implements CommandExecutor {
    private final TPAplus plugin;

    public TpaHere(TPAplus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The config value is in seconds. For example, 60 becomes 1200 ticks for the expiry task
        // below.
        int time = plugin.getConfig().getInt("settings.request_expiration") * 20; // * 20 since it's in ticks

        if(!(sender instanceof Player)) { // if it's not a player running the command
            sender.sendMessage(ChatColor.RED + "You need to be a player to use this command.");
            return true;
        }

        Player player  = (Player) sender;

        if(!player.hasPermission("tpaplus.tpahere")) { // if they don't have the correct permission
            player.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        if(args.length != 1) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.usage"), player));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);

        if (target == null)
        {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.player_not_found"), player));
            return true;
        }

        // Each check returns before anything is stored. The cooldown is only set after a request
        // is recorded, so rejected attempts never start it.
        if (target == player) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.tpa_to_yourself"), player, target));
            return true;
        }
        
        if (CooldownManager.isInCooldown(player))
        {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.cooldown"), player, target));
            return true;
        }

        if (!checker.sameWorldCheck(player, target))
        {
            player.sendMessage("you can't teleport this player because your not in the same world");
            return true;
        }

        //checks if the target already has tpahere requests
        if (TpaCommand.tpaHereRequests.containsKey(target))
        {
            // get the list from the target player and make a new variable
            List<Player> tpaHereTargetRequests = TpaCommand.tpaHereRequests.get(target);

            // check if that list contains the sender; if true, it returns messages and ends the command
            if (tpaHereTargetRequests.contains(player))
            {
                // A duplicate request from the same sender leaves the list and the cooldown
                // untouched.
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.already_sent"), player, target));
                return true;
            }

            // add the sender to the list of requests the target player has
            tpaHereTargetRequests.add(player);

            // update the map with the updated tpaHereTargetRequests variable
            TpaCommand.tpaHereRequests.put(target, tpaHereTargetRequests);

        } else { // for when target player has no previous requests

            // make a list with a single entry, which is the sender. Then put this in the hashmap
            List<Player> newTpaHereTargetRequests = new ArrayList<>();
            newTpaHereTargetRequests.add(player);
            TpaCommand.tpaHereRequests.put(target, newTpaHereTargetRequests);
        }
        
        player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.request_sent"), player ,target));
        target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.request_received"), player, target));

        // The cooldown starts only after the request is stored and both players are told.
        CooldownManager.setCooldown(player);

        // The task keeps these two Player objects and runs once after the expiry delay.
        Bukkit.getScheduler().runTaskLater(TPAplus.getInstance(), () -> {
            // Both checks are needed because the request may already be gone by then. Either the
            // sender was removed from the list, or the target's whole entry was dropped. In that
            // case nothing is sent.
            if (TpaCommand.tpaHereRequests.containsKey(target) && TpaCommand.tpaHereRequests.get(target).contains(player))       {

                // removes the player from the requests list
                TpaCommand.tpaHereRequests.get(target).remove(player);

                // if the list for that player is empty, remove from map
                if (TpaCommand.tpaHereRequests.get(target).isEmpty()) TpaCommand.tpaHereRequests.remove(target);

                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.request_expired_sent"), player, target));
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.tpaHere.request_expired_received"), player, target));
            }
            }, time); // 20 ticks = 1 second
        return true;
    }
}
