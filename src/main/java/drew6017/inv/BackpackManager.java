/*
 * Builds the named leather chestplates and the key that the plugin treats as backpacks, gives them
 * to players, and opens whatever the worn chestplate stands for. Small and large backpacks each
 * take a new id from the plugin's shared counter and get an empty inventory in its backpacks map,
 * and the counter is saved at once. Crafting, ender and linked items carry no number. openBackpack
 * reads the worn chestplate's display name back: exact names choose the workbench or ender chest,
 * the linked prefix looks up a bound chest block, and otherwise the number parsed from the name
 * looks up a stored inventory.
 */
package drew6017.inv;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import drew6017.io.BackpackIO;
import drew6017.main.Backpack;

public class BackpackManager {
	
	private Backpack bp;
	
	public BackpackManager(Backpack bp) {
		this.bp = bp;
	}
	
	public int giveBackpack(Player p, String type) {
		Inventory inv = p.getInventory();
		// The position in this list is the type number used everywhere: 0 small, 1 large, 2
		// crafting, 3 ender, 4 linked. Case is ignored, so "small" gives 0. The method returns -1
		// for an unknown type, 0 for types 2 to 4, and otherwise the new id, which can itself be
		// 0.
		int t = Arrays.asList("SMALL", "LARGE", "CRAFTING", "ENDER", "LINKED").indexOf(type.toUpperCase());
		if(t == -1)
			return -1;
		if(t > 1) {
			inv.addItem(backpack(0, t, true));
			return 0;
		}
		int id = newBackpack(t);
		inv.addItem(backpack(id, t, false));
		return id;
	}
	
	public void setBackpack(Player p, int type) {
		// Replaces the held item with a newly numbered backpack and creates its inventory the same
		// way newBackpack does for giveBackpack.
		p.setItemInHand(backpack(newBackpack(type), type, false));
	}
	
	private int newBackpack(int type) {
		// Post-increment hands out the current counter value and then advances it, so the first
		// backpack is #0 and the next is #1.
		int id = bp.onBackpackID++;
		// The size is 27 * (type + 1), so a small backpack gets 27 slots and a large one 54.
		// loadInventories reverses this with size / 27 - 1. The title is the item name, for
		// example "§aLarge Backpack #1".
		bp.backpacks.put(id, Bukkit.createInventory(null, 27 * (type + 1), backpack(id, type, false).getItemMeta().getDisplayName()));
		// Writes the advanced counter to data.yml now instead of waiting for the next full save.
		new BackpackIO(bp).saveID();
		return id;
	}
	
	public ItemStack backpack(int id, int type, boolean unassigned) {
		String[] names = {"Small Backpack", "Large Backpack", bp.getConfig().getString("craft-name"),
				bp.getConfig().getString("ender-name"), bp.getConfig().getString("linked-name")};
		return item(Material.LEATHER_CHESTPLATE, "\u00a7a" + names[type] + (unassigned || type > 1 ? "" : " #" + id));
	}
	
	public ItemStack unasignedBP(int type) {
		return backpack(0, type, true);
	}
	
	public ItemStack backpack_key() {
		return item(Material.TRIPWIRE_HOOK, "\u00a7aBackpack Key");
	}
	
	private ItemStack item(Material type, String name) {
		ItemStack item = new ItemStack(type);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}
	
	public void openBackpack(Player p) {
		ItemStack item = p.getInventory().getChestplate();
		if(item == null || item.getItemMeta().getDisplayName() == null)
			return;
		String name = item.getItemMeta().getDisplayName();
		// The id is parsed before the branches because both the linked and the numbered paths use
		// it.
		int id = Backpack.getIntFromString(name);
		if(name.equals(backpack(0, 2, true).getItemMeta().getDisplayName())) {
			p.openWorkbench(null, true);
		} else if(name.equals(backpack(0, 3, true).getItemMeta().getDisplayName())) {
			p.openInventory(p.getEnderChest());
		} else if(name.startsWith(backpack(0, 4, true).getItemMeta().getDisplayName())) {
			if(bp.links.containsKey(id))
				p.openInventory(((Chest) bp.links.get(id).getState()).getInventory());
		} else if(bp.backpacks.containsKey(id)) {
			p.openInventory(bp.backpacks.get(id));
		}
	}
	
}
