// Stand-in for the Bukkit API: an inventory of numbered slots
package org.bukkit.inventory;

public class Inventory {
	protected ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) { items = new ItemStack[size]; this.title = title; }
	public int getSize() { return items.length; }
	public String getTitle() { return title; }
	public ItemStack[] getContents() { return items.clone(); }
	public void setContents(ItemStack[] contents) { items = contents.clone(); }

	/**
	 * Unlike Bukkit, no stacking onto similar items and no returned leftovers.
	 */
	public void addItem(ItemStack... add) {
		for(ItemStack item : add)
			for(int i = 0; i < items.length; i++)
				if(items[i] == null) { items[i] = item.clone(); break; }
	}
}
