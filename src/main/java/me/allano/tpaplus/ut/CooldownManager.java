/*
 * Tracks a five-second per-player cooldown keyed by UUID: setCooldown stamps the current time,
 * isInCooldown checks whether fewer than 5000 ms have passed since, and getTimeLeft returns the
 * remaining milliseconds clamped at zero.
 */
package me.allano.tpaplus.ut;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

public class CooldownManager {
    private static final HashMap<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN_TIME = 5000L; // in ms, this is 5 sec

    public static boolean isInCooldown(Player player) {
        return cooldowns.containsKey(player.getUniqueId()) &&
                System.currentTimeMillis() - cooldowns.get(player.getUniqueId()) < COOLDOWN_TIME;
    }

    public static long getTimeLeft(Player player) {
        if (!cooldowns.containsKey(player.getUniqueId())) return 0;
        // Example: stamped 2000 ms ago gives 5000 - 2000 = 3000 ms left.
        long timeLeft = COOLDOWN_TIME - (System.currentTimeMillis() - cooldowns.get(player.getUniqueId()));
        return Math.max(timeLeft, 0);
    }

    public static void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
