package org.bukkit.command;

/** Stand-in for the server API's PluginCommand: a command from plugin.yml and its executor. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
