// Stand-in for the Bukkit API: a stack of items, a bean that SnakeYAML writes and reads
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private Material type;
	private int amount;
	private String name;

	public ItemStack() {}
	public ItemStack(Material type) { this(type, 1); }
	public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	/**
	 * Unlike Bukkit, which gives null for air, this always returns a meta holding only the name.
	 */
	public ItemMeta getItemMeta() { ItemMeta meta = new ItemMeta(); meta.setDisplayName(name); return meta; }
	public void setItemMeta(ItemMeta meta) { name = meta.getDisplayName(); }
	public ItemStack clone() { ItemStack item = new ItemStack(type, amount); item.name = name; return item; }
	public String toString() { return amount + " x " + type + (name == null ? "" : " \"" + name + "\""); }

	public boolean equals(Object o) {
		return o instanceof ItemStack && type == ((ItemStack) o).type && amount == ((ItemStack) o).amount && Objects.equals(name, ((ItemStack) o).name);
	}
}
