package org.bukkit;

/** Stand-in for the server API's item types: the one the plugin looks for. */
public enum Material {
    DRAGON_EGG
}
