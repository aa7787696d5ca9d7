// Stand-in for the Bukkit API: static access to the stand-in server
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class Bukkit {
	static Server server;

	public static Player getPlayer(String name) { return server.players.get(name); }
	public static World getWorld(String name) { return server.getWorld(name); }
	/**
	 * The size is not checked here, unlike Bukkit, which requires a multiple of 9.
	 */
	public static Inventory createInventory(Object owner, int size, String title) { return new Inventory(size, title); }
}
