package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server: not the game, only its part towards plugins. Loads plugin jars as a
 * server does, runs their tasks on the one main thread at 20 ticks a second, hands them player
 * events and reads console lines; it is also the console. Players are names typed at the console.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {

    private final File root;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Boolean> permissionDefaults = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private long currentTick;
    private boolean running = true;

    /** A server whose plugins/ folder lies in root and whose console prints to out. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads the plugin jars named on the command line, then ticks and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.load(Arrays.stream(args).map(File::new).toArray(File[]::new));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // The end of input stops the server like a stop line.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            server.tick();
            for (String line; server.running && (line = lines.poll()) != null; ) {
                server.console(line);
            }
            Thread.sleep(50);
        }
    }

    /** Loads each plugin (a jar, or a folder of classes) into one class loader, then enables them in order. */
    @SuppressWarnings("unchecked")
    public void load(File... files) throws Exception {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            urls[i] = files[i].toURI().toURL();
        }
        // All plugins share this one class loader and are enabled in the order given, where a
        // server gives each plugin its own loader and orders enabling by declared dependencies.
        ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
        for (File file : files) {
            String source = file.isDirectory() ? file.toURI().toString() : "jar:" + file.toURI() + "!/";
            Map<String, Object> description;
            try (InputStream in = URI.create(source + "plugin.yml").toURL().openStream()) {
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, name, String.valueOf(description.get("version")),
                    new File(root, "plugins/" + name), source, logger(name));
            ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(plugin::addCommand);
            ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach(
                    (permission, info) -> permissionDefaults.put(permission, Boolean.TRUE.equals(info.get("default"))));
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Carries out one console line; what fails is printed, as a server logs it. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> stop();
                case "join" -> join(words[1], words.length > 2 ? UUID.fromString(words[2]) : offlineUuid(words[1]));
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    player.online = false;
                    callEvent(new PlayerQuitEvent(player));
                }
                case "kill" -> die(online(words[2]), online(words[1]));
                case "die" -> die(online(words[1]), null);
                case "give" -> online(words[1]).items.add(Material.valueOf(words[2].toUpperCase()));
                case "as" -> dispatch(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> dispatch(this, words);
            }
        } catch (Exception e) {
            print("Could not do '" + line + "': " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    /** Disables the plugins, last enabled first. */
    public void stop() {
        // Neither cancels the plugins' tasks nor unregisters their listeners, as a server does on
        // disable, so a task still runs on later ticks unless its plugin cancels it.
        running = false;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).onDisable();
        }
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        tasks.removeIf(task -> task.cancelled);
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= currentTick) {
                task.next += task.period;
                try {
                    task.job.run();
                } catch (RuntimeException e) {
                    print("Task failed: " + e);
                }
            }
        }
    }

    private void join(String name, UUID uuid) throws Exception {
        StandInPlayer player = players.computeIfAbsent(uuid, StandInPlayer::new);
        player.name = name;
        player.online = true;
        callEvent(new PlayerJoinEvent(player));
    }

    private void die(StandInPlayer victim, Player killer) throws Exception {
        victim.killer = killer;
        callEvent(new PlayerDeathEvent(victim));
    }

    private void dispatch(CommandSender sender, String[] words) throws Exception {
        String label = words[0].replaceFirst("^/", "").toLowerCase();
        PluginCommand command = plugins.stream().map(plugin -> plugin.getCommand(label))
                .filter(Objects::nonNull).findFirst().orElse(null);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            // The executor's return value is ignored, so false prints no usage line as a server
            // would, and no permission of the command is checked.
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in registration order whatever their priority, and only public ones
                // are found; a throwing handler stops the rest, where a server sorts by priority,
                // finds private handlers too and logs a failure and goes on.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private StandInPlayer online(String name) {
        return players.values().stream().filter(player -> player.online && player.name.equalsIgnoreCase(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no player online named " + name));
    }

    /** The player last seen under that name, or null. */
    private StandInPlayer known(String name) {
        return players.values().stream().filter(player -> player.name.equalsIgnoreCase(name))
                .reduce((first, second) -> second).orElse(null);
    }

    /** The uuid a server without sign-in gives a player of that name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String text) {
        // Colour codes are dropped, as a plain console shows no colours.
        out.println(text.replaceAll(ChatColor.COLOR_CHAR + ".", ""));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID uuid) {
        StandInPlayer player = players.get(uuid);
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        StandInPlayer player = players.get(uuid);
        return player != null ? player : new StandInPlayer(uuid);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = known(name);
        if (player == null) {
            // An unknown name gets the offline-mode uuid with no online lookup such as a server
            // with sign-in would make.
            player = new StandInPlayer(offlineUuid(name));
            player.name = name;
        }
        return player;
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known(name);
    }

    @Override
    public void broadcastMessage(String message) {
        // Printed once to the console; a server also sends it to each online player.
        print("[broadcast] " + message);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so listeners are not tied to any plugin.
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable job, long delay, long period) {
        Task task = new Task(job, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    private static final class Task implements BukkitTask {
        private final Runnable job;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable job, long next, long period) {
            this.job = job;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A player known to this server; a permission is theirs when its plugin.yml default is true. */
    private final class StandInPlayer implements Player {
        private final UUID uuid;
        private final List<Material> items = new ArrayList<>();
        private String name;
        private boolean online;
        private Player killer;

        StandInPlayer(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public Player getKiller() {
            return killer;
        }

        @Override
        public PlayerInventory getInventory() {
            return items::contains;
        }

        @Override
        public void sendMessage(String message) {
            print("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // A default of op grants nothing here, where a server would grant it to operators.
            return permissionDefaults.getOrDefault(permission, false);
        }
    }
}
