package io.papermc.paper.plugin.configuration;

/** Stand-in for the server API's plugin metadata, read from plugin.yml. */
public interface PluginMeta {
    String getVersion();
}
