package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for the server API's PlayerInventory. */
public interface PlayerInventory {
    boolean contains(Material material);
}
