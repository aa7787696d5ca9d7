// Stand-in for the Bukkit API: the materials the plug-in names
package org.bukkit;

public enum Material {
	AIR, LEATHER_CHESTPLATE, LEATHER, STRING, CHEST, WOOL, IRON_INGOT, FEATHER, WORKBENCH, ENDER_CHEST, BLAZE_POWDER, ENDER_PEARL, TRIPWIRE_HOOK
}
