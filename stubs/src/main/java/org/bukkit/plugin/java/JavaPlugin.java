package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for the server API's JavaPlugin; stubs.StandInServer sets each one up from its plugin.yml. */
public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private PluginMeta meta;
    private File dataFolder;
    private String source;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server once, before onEnable; source is the URL prefix of the plugin's jar or folder. */
    public final void init(Server server, String name, String version, File dataFolder, String source,
                           Logger logger) {
        this.server = server;
        this.name = name;
        this.meta = () -> version;
        this.dataFolder = dataFolder;
        this.source = source;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    /** Registers a command of plugin.yml; the server's part. */
    public final void addCommand(String command) {
        commands.put(command, new PluginCommand());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /** Copies the plugin's bundled config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = URI.create(source + "config.yml").toURL().openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
