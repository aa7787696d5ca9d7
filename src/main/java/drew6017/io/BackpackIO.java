/*
 * Persists the plugin's shared state in two YAML files in its data folder. backpacks.yml maps each
 * backpack id to its slot contents. data.yml holds the next id, the link counter and each chest
 * binding as a line separated by spaces. loadInventories rebuilds the maps from both files, and
 * startAutosave writes them every five minutes on a background thread while the plugin is enabled.
 * Read and write errors are ignored silently.
 */
package drew6017.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import drew6017.inv.BackpackManager;
import drew6017.main.Backpack;

public class BackpackIO {
	
	private Backpack bp;
	
	public BackpackIO(Backpack bp) {
		this.bp = bp;
	}
	
	public void saveInventories() {
		YamlConfiguration config = new YamlConfiguration();
		for(int id : bp.backpacks.keySet())
			config.set(Integer.toString(id), Arrays.asList(bp.backpacks.get(id).getContents()));
		try {
			config.save(new File(bp.getDataFolder(), "backpacks.yml"));
		} catch(IOException e) {}
		// Calls saveID so that one call writes both files.
		saveID();
	}
	
	public void saveID() {
		YamlConfiguration config = new YamlConfiguration();
		config.set("id", bp.onBackpackID);
		config.set("link", bp.onBackpackLink);
		List<String> links = new ArrayList<String>();
		for(int id : bp.links.keySet()) {
			Block b = bp.links.get(id);
			// The format is "id world x y z", for example "0 world 1 2 3". loadInventories splits
			// it on spaces in this same order.
			links.add(id + " " + b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ());
		}
		config.set("links", links);
		try {
			config.save(new File(bp.getDataFolder(), "data.yml"));
		} catch(IOException e) {}
	}
	
	public void loadInventories() {
		File file = new File(bp.getDataFolder(), "backpacks.yml");
		File data = new File(bp.getDataFolder(), "data.yml");
		try {
			YamlConfiguration config = new YamlConfiguration();
			if(file.exists()) {
				config.load(file);
				for(String key : config.getKeys(false)) {
					List<?> items = config.getList(key);
					int id = Integer.parseInt(key);
					// The type is recovered from the saved size: 54 slots give 54 / 27 - 1 = 1
					// (large) and 27 give 0 (small). The title is rebuilt from that type and the
					// id.
					Inventory inv = Bukkit.createInventory(null, items.size(), new BackpackManager(bp).backpack(id, items.size() / 27 - 1, false).getItemMeta().getDisplayName());
					inv.setContents(items.toArray(new ItemStack[0]));
					bp.backpacks.put(id, inv);
				}
			}
			if(data.exists()) {
				config.load(data);
				bp.onBackpackID = config.getInt("id");
				bp.onBackpackLink = config.getInt("link");
				for(String link : config.getStringList("links")) {
					String[] l = link.split(" ");
					// A link whose world is not loaded is skipped. Because saveID writes only the
					// map, that link is gone after the next save.
					if(Bukkit.getWorld(l[1]) != null)
						bp.links.put(Integer.parseInt(l[0]), Bukkit.getWorld(l[1]).getBlockAt(Integer.parseInt(l[2]), Integer.parseInt(l[3]), Integer.parseInt(l[4])));
				}
			}
		} catch(IOException | InvalidConfigurationException e) {}
	}
	
	public void startAutosave() {
		new Thread() {
			public void run() {
				while(bp.isEnabled()) {
					try {
						// The thread sleeps first, so the first autosave comes five minutes after
						// start. The enabled check is repeated after waking so nothing is written
						// once the plugin is disabled.
						Thread.sleep(5 * 60 * 1000);
					} catch (InterruptedException e) {}
					if(bp.isEnabled())
						saveInventories();
				}
			}
		}.start();
	}
	
}
