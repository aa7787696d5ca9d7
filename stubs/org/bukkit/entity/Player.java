// Stand-in for the Bukkit API: a player, who keeps the messages it got
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	public final List<String> messages = new ArrayList<String>();
	public Inventory open;
	public String resourcePack;
	private final String name;
	private final List<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Inventory enderChest = new Inventory(27, "Ender Chest");

	public Player(String name, List<String> permissions) { this.name = name; this.permissions = permissions; }
	public String getName() { return name; }
	public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
	/**
	 * Only the names listed at join count here. Bukkit also grants permissions by their declared
	 * defaults and to operators.
	 */
	public boolean hasPermission(String permission) { return permissions.contains(permission); }
	public void sendMessage(String message) { messages.add(message); System.out.println("[" + name + "] " + message); }
	public PlayerInventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItemInHand(); }
	public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
	public Inventory getEnderChest() { return enderChest; }
	public void openInventory(Inventory inv) { open = inv; System.out.println(name + " opens " + inv.getTitle() + " (" + inv.getSize() + " slots)"); }
	public void openWorkbench(Location location, boolean force) { open = new Inventory(10, "Crafting"); System.out.println(name + " opens a crafting table"); }
	public void setResourcePack(String url) { resourcePack = url; System.out.println(name + " gets resource pack " + url); }
}
