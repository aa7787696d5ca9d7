// Stand-in for the Bukkit API: a player's 36 slots, 0-8 the hotbar, and the chestplate
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
	private ItemStack chestplate;
	private int held;

	public PlayerInventory() { super(36, "Inventory"); }
	public ItemStack getChestplate() { return chestplate; }
	public void setChestplate(ItemStack item) { chestplate = item; }
	public ItemStack getItemInHand() { return items[held] == null ? new ItemStack(Material.AIR) : items[held]; }
	public void setItemInHand(ItemStack item) { items[held] = item; }
	/**
	 * No range check, unlike Bukkit, which rejects slots outside 0-8.
	 */
	public void setHeldItemSlot(int slot) { held = slot; }
}
