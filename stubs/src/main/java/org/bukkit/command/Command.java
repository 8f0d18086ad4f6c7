package org.bukkit.command;

/** Stand-in for the server API's Command. */
public abstract class Command {
}
