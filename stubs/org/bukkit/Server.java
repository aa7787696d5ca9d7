// Stand-in for a Minecraft server running Bukkit: loads the plug-in from plugin.yml and plays typed lines
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	public final List<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();
	final Map<String, Player> players = new HashMap<String, Player>();
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
	private final File folder;
	private final JavaPlugin plugin;

	public Server(File folder) throws Exception {
		this.folder = folder;
		Bukkit.server = this;
		// Building this Server creates the main class named in plugin.yml and enables it at once.
		// It also becomes the server that Bukkit's static calls reach, so building a second one
		// replaces the first.
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		plugin.init(this, description, new File(folder, "plugins"));
		plugin.enabled = true;
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop"))
			try { server.run(line); } catch(Exception e) { System.out.println(e); }
		server.run("stop");
		System.exit(0);
	}

	public PluginManager getPluginManager() { return pluginManager; }
	/**
	 * Only the world named "world" exists here, and any other name gives null. A real Bukkit
	 * server returns each loaded world by its name.
	 */
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public File getUpdateFolderFile() { return new File(folder, "plugins/update"); }
	/**
	 * Prints each recipe and returns nothing, whereas Bukkit's Server.addRecipe returns a boolean
	 * telling whether the recipe was added.
	 */
	public void addRecipe(ShapedRecipe recipe) { System.out.println("recipe " + recipes.size() + ": " + recipe); recipes.add(recipe); }

	public void run(String line) {
		String[] a = line.trim().split(" +");
		if(a.length > 1 && a[1].startsWith("/")) {
			command(players.get(a[0]), Arrays.copyOfRange(a, 1, a.length));
			return;
		}
		Player p = a.length > 1 ? players.get(a[1]) : null;
		PlayerInventory inv = p == null ? null : p.getInventory();
		switch(a[0]) {
		case "join":
			players.put(a[1], p = new Player(a[1], Arrays.asList(a).subList(2, a.length)));
			pluginManager.callEvent(new PlayerJoinEvent(p));
			break;
		case "kick": pluginManager.callEvent(new PlayerKickEvent(p));
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(p));
			players.remove(a[1]);
			break;
		case "craft": inv.addItem(recipes.get(Integer.parseInt(a[2])).getResult()); break;
		case "hold":
			pluginManager.callEvent(new PlayerItemHeldEvent(p));
			inv.setHeldItemSlot(Integer.parseInt(a[2]));
			break;
		case "wear":
			inv.setChestplate(inv.getItemInHand());
			inv.setItemInHand(null);
			break;
		case "click":
			pluginManager.callEvent(a[2].equals("right") ? new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null) : new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, block(a, 3)));
			break;
		case "chest": block(a, 1).setType(Material.CHEST); break;
		case "break":
			pluginManager.callEvent(new BlockBreakEvent(block(a, 2), p));
			block(a, 2).setType(Material.AIR);
			break;
		case "damage":
			PlayerItemDamageEvent damage = new PlayerItemDamageEvent(p, inv.getChestplate());
			pluginManager.callEvent(damage);
			System.out.println("damage cancelled: " + damage.isCancelled());
			break;
		case "put": p.open.addItem(new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3]))); break;
		case "show":
			System.out.println("hand: " + inv.getItemInHand() + "\nchestplate: " + inv.getChestplate());
			show("inventory", inv);
			if(p.open != null) show(p.open.getTitle(), p.open);
			break;
		case "stop": plugin.enabled = false; plugin.onDisable(); break;
		default:
			if(a[0].startsWith("/")) command(new CommandSender(), a);
			else System.out.println("Unknown action: " + line);
		}
	}

	private Block block(String[] a, int i) {
		return world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
	}

	private void command(CommandSender sender, String[] a) {
		String name = a[0].substring(1);
		Map<String, Object> command = description.getCommands().get(name);
		if(command == null) System.out.println("Unknown command");
		else if(!plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(a, 1, a.length))) System.out.println(command.get("usage"));
	}

	private void show(String title, Inventory inv) {
		System.out.println(title + ":");
		ItemStack[] items = inv.getContents();
		for(int i = 0; i < items.length; i++)
			if(items[i] != null) System.out.println(i + ": " + items[i]);
	}
}
