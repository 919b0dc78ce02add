/*
 * Sends a tpa request, in which the sender asks to be moved to a named online player. A chain of
 * checks (permission, argument count, target online and not the sender, cooldown, same world,
 * duplicate) must pass first. The sender is then appended to the target's list in the static
 * tpaRequests map, the sender's cooldown is started, and an expiry task is scheduled. The two
 * static maps here are the request state that TpaAccept, TpaDeny and TpaCancel read and edit.
 * tpaListApplies decides for them whether the tpa list or the tpahere list governs a given pair.
 */
package me.allano.tpaplus.commands;

import java.util.ArrayList;
import java.util.HashMap;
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

public class TpaCommand implements CommandExecutor {
    private final TPAplus plugin;

    public TpaCommand(TPAplus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Request lifetime is configured in seconds and converted to ticks at 20 per second, so a
        // value of 60 expires a request after 1200 ticks.
        int time = plugin.getConfig().getInt("settings.request_expiration") * 20;
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("tpaplus.tpa")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.usage"), player));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);

        if (target == null) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.player_not_found"), player));
            return true;
        }

        if (target == player) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.cannot_tpa_yourself"), player, target));
            return true;
        }

        // The cooldown is checked before the world and duplicate checks. It is set only after a
        // request is actually stored, so rejected attempts never start or restart it.
        if (CooldownManager.isInCooldown(player)) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.cooldown"), player, target));
            return true;

        }

        if (!checker.sameWorldCheck(player, target)) {
            player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.different_world"), player, target));
            return true;
        }

        // Duplicates are refused per requester. Different requesters build up in arrival order,
        // which lets TpaAccept treat the last element as the newest.
        if (tpaRequests.containsKey(target)) {
            List<Player> targetRequests = tpaRequests.get(target);

            if (targetRequests.contains(player)) {
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.already_sent"), player, target));
                return true;
            }

            targetRequests.add(player);
            tpaRequests.put(target, targetRequests);
        } else {
            List<Player> newTargetRequests = new ArrayList<>();
            newTargetRequests.add(player);
            tpaRequests.put(target, newTargetRequests);
        }

        player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.request_sent"), player, target));
        target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.request_received"), player, target));
        // Starting the cooldown here, after both messages, means that only a stored request counts
        // toward it.
        CooldownManager.setCooldown(player);

        // Expire the request after the configured time
        Bukkit.getScheduler().runTaskLater(TPAplus.getInstance(), () -> {
            // The task acts only if this pair is still pending. If the request was accepted,
            // denied or cancelled in the meantime, the entry is gone and nothing is sent.
            if (tpaRequests.containsKey(target) && tpaRequests.get(target).contains(player)) {
                tpaRequests.get(target).remove(player);
                if (tpaRequests.get(target).isEmpty()) {
                    tpaRequests.remove(target);
                }
                player.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.tpa_has_expired_sent"), player, target));
                target.sendMessage(Message_Placeholder.placeholder(plugin.getConfig().getString("messages.Tpa.tpa_has_expired_received"), player, target));
                // If this expiry emptied the list, the key was removed just above, so get returns
                // null and the task stops. Otherwise the player is already absent and the list is
                // left as it was.
                List<Player> newRequestList = tpaRequests.get(target);
                if (newRequestList == null) {
                    return;
                }
                newRequestList.remove(player);
                tpaRequests.put(target, newRequestList);
            }
        }, time);

        return true;
    }

    /**
     * Keyed by the player receiving the request, with each value listing the requesters in the
     * order they were added. Other commands edit these lists in place.
     */
    public static HashMap<Player, List<Player>> tpaRequests = new HashMap<>();
    /**
     * Keyed by the player who must accept and who is the one moved when TpaAccept handles it. This
     * class reads the map but never adds to it.
     */
    public static HashMap<Player, List<Player>> tpaHereRequests = new HashMap<>();

    /**
     * For a target with a tpa entry: whether accept, deny and cancel act on the tpa list for this
     * requester. That is so when the list holds the requester, or when there is no tpahere entry.
     */
    static boolean tpaListApplies(Player target, Player requester) {
        // The target must already have a tpa entry; every caller checks containsKey first, since
        // otherwise get returns null and contains throws. For example, with tpa list [A] and a
        // tpahere entry for B's request, requester B gets false and falls to the tpahere branch.
        return tpaRequests.get(target).contains(requester) || !tpaHereRequests.containsKey(target);
    }
}
