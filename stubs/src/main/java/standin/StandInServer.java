/* Stand-in for a Minecraft server (stubs/), not a real one: it loads the plug-in through its plugin.yml and runs it from a console. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private final PrintStream out;
    private final File pluginsFolder;
    private final Map<String, OnlinePlayer> players = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = message -> print("console", message);
    private Map<?, ?> permissions;
    private JavaPlugin plugin;

    public StandInServer(PrintStream out, File pluginsFolder) {
        this.out = out;
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads plugin.yml from the classpath, creates the main class it names and enables it. */
    public void start() throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString().toLowerCase(), new PluginCommand());
        }
        permissions = (Map<?, ?>) description.get("permissions");
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public void stop() {
        // Only calls onDisable: listeners, scheduled tasks and commands stay registered, unlike
        // Bukkit, where disabling a plug-in also unregisters its listeners and cancels its tasks.
        plugin.onDisable();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Runs one line of console input (see the README); returns false once the server stops. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                stop();
                return false;
            }
            case "join" -> {
                World world = worlds.computeIfAbsent(words.length > 2 ? words[2] : "world", World::new);
                Location at = words.length > 5 ? location(world, words, 3) : new Location(world, 0, 64, 0);
                players.put(words[1], new OnlinePlayer(words[1], at));
            }
            case "move" -> {
                OnlinePlayer player = player(words[1]);
                Location to = location(player.getWorld(), words, 2);
                pluginManager.callEvent(new PlayerMoveEvent(player, player.location, to));
                player.location = to;
            }
            case "quit" -> {
                OnlinePlayer player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.online = false;
                players.remove(player.name);
            }
            default -> {
                CommandSender sender = words[0].equals("console") ? console : player(words[0]);
                String label = words[1].startsWith("/") ? words[1].substring(1) : words[1];
                PluginCommand command = commands.get(label.toLowerCase());
                if (command == null) {
                    sender.sendMessage("Unknown command: " + label);
                } else {
                    command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
                }
            }
        }
        return true;
    }

    private static Location location(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private OnlinePlayer player(String name) {
        OnlinePlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private void print(String name, String message) {
        for (String line : message.split("\n")) {
            out.println("[" + name + "] " + line);
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        // A case-sensitive lookup in the map of joined names, unlike Bukkit, whose getPlayerExact
        // ignores case.
        return players.get(name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    private final class OnlinePlayer implements Player {
        private final String name;
        // An offline-mode id: the same name gets the same id each time it joins.
        private final UUID uuid;
        private Location location;
        private boolean online = true;

        private OnlinePlayer(String name, Location location) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            this.location = location;
        }

        @Override
        public void sendMessage(String message) {
            if (online) {
                print(name, message);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public boolean teleport(Location to) {
            // Always moves the player and returns true without firing a PlayerTeleportEvent,
            // unlike Bukkit, where a listener can cancel the teleport and the call then returns
            // false.
            location = to;
            out.println("* " + name + " teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
            return true;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        /** Stand-in players are not operators: true where plugin.yml gives the permission "default: true". */
        @Override
        public boolean hasPermission(String permission) {
            Object declared = permissions == null ? null : permissions.get(permission);
            return declared instanceof Map<?, ?> entry && Boolean.TRUE.equals(entry.get("default"));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out, new File("plugins"));
        server.start();
        System.out.println("Stand-in server started: type join NAME, NAME /COMMAND, move, quit or stop.");
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
                // End of input stops the server, as "stop" does.
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Typed lines run on this thread between ticks, 20 ticks a second.
        while (true) {
            try {
                for (String line; (line = input.poll()) != null; ) {
                    if (!server.run(line)) {
                        return;
                    }
                }
                server.tick(1);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            Thread.sleep(50);
        }
    }
}
