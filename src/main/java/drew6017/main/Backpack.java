package drew6017.main;

import drew6017.inv.BackpackManager;
import drew6017.io.BackpackIO;
import drew6017.io.Lang;
import drew6017.io.M;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Backpack extends JavaPlugin implements Listener {
	
	/**
	 * Set to this at the start of onEnable, before any helper is built with it, so other classes
	 * can reach the shared maps through it.
	 */
	public static Backpack bp;
	
	/**
	 * Put in front of every chat message and some console lines sent by this class.
	 */
	public static String prefix = "\u00a7b\u00a7lBackpacks \u00a77\u00a7l>>\u00a7r ";
	
	/**
	 * Compared with the version key in config.yml on enable; a mismatch triggers updateConfig,
	 * which writes this value back.
	 */
	public static final String configVersion = "0.0.6";
	
	/**
	 * Backpack inventories keyed by backpack id; recoverbp and onDamage only test keys here.
	 */
	public HashMap<Integer, Inventory> backpacks = new HashMap<Integer, Inventory>();
	/**
	 * Maps each linked-backpack id to the chest block it was left-clicked on; several ids may
	 * share one block.
	 */
	public HashMap<Integer, Block> links = new HashMap<Integer, Block>();
	/**
	 * One User per joined player, added on join and removed on quit.
	 */
	public HashMap<Player, User> users = new HashMap<Player, User>();
	
	public int onBackpackID = 0;
	/**
	 * Next id given to a linked backpack whose name has no digits; it goes up by one after each
	 * use in onInteract.
	 */
	public int onBackpackLink = 0;

	public void onEnable() {
		bp = this;
		
		getServer().getPluginManager().registerEvents(this, this);
		
		File config = new File(getDataFolder(), "config.yml");
		// saveDefaultConfig copies the bundled config.yml only when no file exists, so an edited
		// file is not replaced here.
		if(!config.exists())
			saveDefaultConfig();
		
		// A different version string, e.g. 0.0.5 against 0.0.6, merges the missing keys in through
		// updateConfig.
		if(!getConfig().getString("version").equals(configVersion)) {
			getLogger().info("Your configuration file was not up to date. Updating it now...");
			updateConfig();
			getLogger().info("Configuration file updated.");
		}
		
		new Lang(bp).load();
		
		new BackpackIO(bp).loadInventories();
		
		setupCrafting();
		if(getConfig().getBoolean("auto-save"))
			new BackpackIO(bp).startAutosave();
		
		if(getConfig().getBoolean("autoupdate")) {
			// Background thread that builds an Updater, then sleeps 10 * 60 * 1000 = 600000 ms,
			// repeating while the plugin stays enabled; after disable the loop ends at its next
			// wake-up.
			new Thread() {
				public void run() {
					while(isEnabled()) {
						new Updater(bp, 92714, getFile(), Updater.UpdateType.DEFAULT, true);
						try {
							// An interrupt is ignored and the loop checks isEnabled again.
							Thread.sleep(10 * 60 * 1000);
						} catch (InterruptedException e) {}
					}
				}
			}.start();
		}
		
		getLogger().info("Backpacks has been enabled!");
	}
	
	public void onDisable() {
		// Inventories are saved first, then the User of each player still in users.
		new BackpackIO(bp).saveInventories();
		for(User u : users.values())
			u.save();
		getLogger().info("Backpacks has been disabled!");
	}
	
	/**
	 * Players get chat replies gated by Perm checks, while the console branch skips permission
	 * checks and logs instead. Each known command name returns true, so Bukkit adds no usage text,
	 * and a player without the needed permission gets no reply at all. Unknown names fall through
	 * to false.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		
		if(s instanceof Player) {
			
			Player p = (Player) s;
			User u = users.get(p);
			
			if(cmd.getName().equalsIgnoreCase("backpack")) {
				if(Perm.ADMIN.hasPermission(p)) {
					try {
						// One argument gives the sender a backpack of that type; giveBackpack
						// returning -1 means the type was not recognized, and the valid type names
						// are listed.
						if(args.length == 1) {
							int i = new BackpackManager(bp).giveBackpack(p, args[0]);
							if(i != -1) {
								String message = M.give_backpack.replaceAll("%PLAYER%", p.getName());
								message = message.replaceAll("%ID%", Integer.toString(i));
								p.sendMessage(prefix + message);
							} else {
								p.sendMessage(prefix + M.bp_types+"\n\u00a7eSMALL"+"\n\u00a7eLARGE"+"\n\u00a7eCRAFTING"+"\n\u00a7eENDER"+"\n\u00a7eLINKED");
							}
						} else if(args.length == 2) {
							Player target = Bukkit.getPlayer(args[0]);
							int i = new BackpackManager(bp).giveBackpack(target, args[1]);
							if(i != -1) {
								String message = M.give_backpack.replaceAll("%PLAYER%", target.getName());
								message = message.replaceAll("%ID%", Integer.toString(i));
								p.sendMessage(prefix + message);
							} else {
								p.sendMessage(prefix + M.bp_types+"\n\u00a7eSMALL"+"\n\u00a7eLARGE"+"\n\u00a7eCRAFTING"+"\n\u00a7eENDER"+"\n\u00a7eLINKED");
							}
						} else {
							p.sendMessage(prefix + M.bp_usage1);
						}
					} catch(Exception e) {
						// Any exception thrown in the try block is reported as player not found
						// when two arguments were given, otherwise as usage text.
						if(args.length == 2) {
							p.sendMessage(prefix + M.player_not_found.replaceAll("%PLAYER%", args[0]));
						} else {
							p.sendMessage(prefix + M.bp_usage1);
						}
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("givebpkey")) {
				if(Perm.ADMIN.hasPermission(p)) {
					// With no argument the key goes to the sender. With one argument it goes to
					// the named player, and a name that matches no online player gives a null
					// target whose NullPointerException is reported as player not found.
					if(args.length == 0) {
						try {
							p.getInventory().addItem(new BackpackManager(bp).backpack_key());
							p.sendMessage(prefix + M.give_key.replaceAll("%PLAYER%", p.getName()));
						} catch(Exception e) {
							p.sendMessage(prefix + M.bp_usage2);
						}
					} else if (args.length == 1) {
						try {
							Player target = Bukkit.getPlayer(args[0]);
							target.getInventory().addItem(new BackpackManager(bp).backpack_key());
							p.sendMessage(prefix + M.give_key.replaceAll("%PLAYER%", target.getName()));
						} catch(Exception e) {
							p.sendMessage(prefix + M.player_not_found.replaceAll("%PLAYER%", args[0]));
						}
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("togglebp")) {
				// One argument toggles another player's flag and needs ADMIN. Any other argument
				// count toggles the sender's own flag and needs USER, so a non-admin who names a
				// player gets no reply.
				if(args.length == 1) {
					if(Perm.ADMIN.hasPermission(p)) {
						try {
							Player target = Bukkit.getPlayer(args[0]);
							// users holds only joined players, and a null target from an unknown
							// name is not a key, so both cases end in the not-online message.
							if(users.containsKey(target)) {
								User targetUser = users.get(target);
								if(targetUser.isResourceEnabled) {
									targetUser.isResourceEnabled = false;
									p.sendMessage(prefix + M.rs_toggle_off.replaceAll("%PLAYER%", target.getName()));
								} else {
									targetUser.isResourceEnabled = true;
									p.sendMessage(prefix + M.rs_toggle_on.replaceAll("%PLAYER%", target.getName()));
								}
							} else {
								p.sendMessage(prefix + M.not_online.replaceAll("%PLAYER%", args[0]));
							}
						} catch(Exception e) {
							p.sendMessage(prefix + M.player_not_found.replaceAll("%PLAYER%", args[0]));
						}
					}
				} else if(Perm.USER.hasPermission(p)) {
					// Only the flag changes here; onPlayerJoin reads it to decide whether the
					// resource pack is sent.
					if(u.isResourceEnabled) {
						u.isResourceEnabled = false;
						p.sendMessage(prefix + M.rs_toggle_off_self);
					} else {
						u.isResourceEnabled = true;
						p.sendMessage(prefix + M.rs_toggle_on_self);
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("clonebp")) {
				if(Perm.ADMIN.hasPermission(p)) {
					try {
						ItemStack backpack = p.getItemInHand();
						if(backpack != null && backpack.getItemMeta().getDisplayName().contains("\u00a7") && backpack.getType().equals(Material.LEATHER_CHESTPLATE)) {
							p.getInventory().addItem(backpack);
							p.sendMessage(prefix + M.success_clone);
						} else {
							p.sendMessage(prefix + M.error_clone1);
						}
					} catch(Exception e) {
						p.sendMessage(prefix + M.error_clone1);
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("langbp")) {
				if(Perm.ADMIN.hasPermission(p)) {
					if(args.length == 1) {
						// supports gates the value. The config is saved to disk and Lang reloaded
						// so the new language applies at once; an IOException while saving ends
						// the command with no message.
						if(new Lang(bp).supports(args[0])) {
							getConfig().set("lang", args[0]);
							try {
								getConfig().save(new File(getDataFolder(), "config.yml"));
								new Lang(bp).load();
								p.sendMessage(prefix + M.lang_change.replaceAll("%ID%", args[0]));
							} catch (IOException e) {}
						} else {
							p.sendMessage(prefix + M.lang_not_supported);
						} 
					} else {
						p.sendMessage(prefix + M.lang_wrong_usage);
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("recoverbp")) {
				if(Perm.RECOVER.hasPermission(p)) {
					if(args.length == 2) {
						try {
							// The first argument must parse as an int and be a key in backpacks.
							// The second picks type 0 for small or 1 for large, and anything else
							// returns early with a message. Example: /recoverbp 7 large gives
							// backpack(7, 1, false) when id 7 exists.
							int i = Integer.parseInt(args[0]);
							if(backpacks.containsKey(i)) {
								int type = 0;
								if(args[1].equalsIgnoreCase("small")) {
									type = 0;
								} else if(args[1].equalsIgnoreCase("large")) {
									type = 1;
								} else {
									p.sendMessage(prefix + M.recover_type_not_recognized.replaceAll("%TYPE%", args[1]));
									return true;
								}
								p.getInventory().addItem(new BackpackManager(bp).backpack(i, type, false));
								p.sendMessage(prefix + M.recover_success.replaceAll("%ID%", args[0]));
							} else {
								p.sendMessage(prefix + M.bp_doesnt_exist);
							}
						} catch(NumberFormatException e) {
							p.sendMessage(prefix + M.arg_not_number.replaceAll("%NUMB%", args[0]));
						}
					} else {
						p.sendMessage(prefix + M.recover_wrong_usage);
					}
				}
				return true;
			}
			
		} else {
			
			// Console branch: no permission checks, and results go to the server log.
			if(cmd.getName().equalsIgnoreCase("backpack")) {
				try {
					if(args.length == 2) {
						Player target = Bukkit.getPlayer(args[0]);
						int i = new BackpackManager(bp).giveBackpack(target, args[1]);
						if(i != -1) {
							getLogger().info("Given backpack ID: #" + Integer.toString(i) + " to " + target.getName() + "!");
						} else {
							getLogger().info("Valid backpack types:\nSMALL\nLARGE\nCRAFTING\nENDER\nLINKED");
						}
					} else {
						getLogger().info("Correct usage: /backpack <player:none> <type>");
					}
				} catch(Exception e) {
					if(args.length == 2) {
						getLogger().info("Player: " + args[0] + " has not been found! Please enter a valid player name.");
					} else {
						getLogger().info("Correct usage: /backpack <player:none> <type>");
					}
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("givebpkey")) {
				if(args.length == 1) {
					try {
						Player target = Bukkit.getPlayer(args[0]);
						target.getInventory().addItem(new BackpackManager(bp).backpack_key());
						getLogger().info("Given backpack key to " + target.getName() + "!");
					} catch(Exception e) {
						getLogger().info("Player: " + args[0] + " has not been found! Please enter a valid player name.");
					}
				} else {
					getLogger().info("Correct usage: /givebpkey <player>");
				}
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("togglebp")) {
				try {
					if(args.length == 1) {
						Player target = Bukkit.getPlayer(args[0]);
						if(users.containsKey(target)) {
							User u = users.get(target);
							if(u.isResourceEnabled) {
								u.isResourceEnabled = false;
								getLogger().info(target.getName() + "'s Backpacks resource pack has been toggled to off.");
							} else {
								u.isResourceEnabled = true;
								getLogger().info(target.getName() + "'s Backpacks resource pack has been toggled to on.");
							}
						} else {
							getLogger().info(args[0] + " must be online to do this.");
						}
					} else {
						getLogger().info("Correct usage: /togglebp <player>");
					}
				} catch(Exception e) {
					if(args.length == 1) {
						getLogger().info("Player: " + args[0] + " has not been found! Please enter a valid player name.");
					} else { 
						getLogger().info("Correct usage: /togglebp <player>");
					}
				}
				return true;
			}
			// clonebp reads the sender's held item, so the console only gets a refusal.
			if(cmd.getName().equalsIgnoreCase("clonebp")) {
				getLogger().info("You must be a player to execute this command! Sorry D:");
				return true;
			}
			if(cmd.getName().equalsIgnoreCase("langbp")) {
				if(args.length == 1) {
					if(new Lang(bp).supports(args[0])) {
						getConfig().set("lang", args[0]);
						try {
							getConfig().save(new File(getDataFolder(), "config.yml"));
							new Lang(bp).load();
							getLogger().info("Language changed to \"" + args[0] + "\"!");
						} catch (IOException e) {}
					} else {
						getLogger().info(prefix + "Language not supported! Supported languages: English(en), Spanish(sp)");
					} 
				} else {
					getLogger().info(prefix + "Correct usage: /langbp <language>");
				}
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Holding an item equal to a freshly built key and right-clicking air or a block opens the
	 * backpack through BackpackManager. This handler and onInteract both receive every
	 * PlayerInteractEvent.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		// ItemStack.equals also compares amount, so a stack of two keys does not match a single
		// built key.
		if(p.getItemInHand().equals(new BackpackManager(bp).backpack_key())) {
			if(e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK))
				new BackpackManager(bp).openBackpack(p);
		}
	}
	
	/**
	 * The User is loaded before its isResourceEnabled flag is read, so the saved preference
	 * decides. The pack URL comes from resource-link and is sent only when resource-pack is on in
	 * config.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		users.put(p, new User(bp, p));
		users.get(p).load();
		if(getConfig().getBoolean("resource-pack") && users.get(p).isResourceEnabled) {
			p.setResourcePack((String) getConfig().get("resource-link"));
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// remove returns the User, which is saved after it leaves the map.
		users.remove(p).save();
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent e) {
		Player p = e.getPlayer();
		// A kick saves the User but leaves its entry in users.
		users.get(p).save();
	}
	
	/**
	 * Compares the held chestplate's display name with the unassigned small (type 0) and large
	 * (type 1) templates. On a match, CRAFT_SMALL or CRAFT_LARGE permission lets setBackpack
	 * assign it; otherwise the player is told it cannot be assigned. Items without a display name
	 * are skipped before the comparisons.
	 */
	@EventHandler
	public void onItemInHandChange(PlayerItemHeldEvent e) {
		Player p = e.getPlayer();
		ItemStack item = p.getItemInHand();
		if(item.getType().equals(Material.LEATHER_CHESTPLATE)) {
			if(!(item.getItemMeta().getDisplayName() == null)) {
				if(item.getItemMeta().getDisplayName().equals(new BackpackManager(bp).unasignedBP(0).getItemMeta().getDisplayName())) {
					if(Perm.CRAFT_SMALL.hasPermission(p)) {
						new BackpackManager(bp).setBackpack(p, 0);
					} else {
						p.sendMessage(prefix + M.cannot_assign_bp);
					}
				}
				if(item.getItemMeta().getDisplayName().equals(new BackpackManager(bp).unasignedBP(1).getItemMeta().getDisplayName())) {
					if(Perm.CRAFT_LARGE.hasPermission(p)) {
						new BackpackManager(bp).setBackpack(p, 1);
					} else {
						p.sendMessage(prefix + M.cannot_assign_bp);
					}
				}
			}
		}
	}
	
	/**
	 * Builds up to five shaped recipes. Each one is switched on by its *-craft flag and shaped by
	 * the three config rows *-1 to *-3.
	 */
	public void setupCrafting() {
		FileConfiguration config = getConfig();
		if(config.getBoolean("large-craft")) {
			// The result is the unassigned large template, the same name onItemInHandChange looks
			// for.
			ShapedRecipe large = new ShapedRecipe(new BackpackManager(bp).unasignedBP(1));
			String large_all = config.getString("large-1") + config.getString("large-2") + config.getString("large-3");
			large.shape(config.getString("large-1"), config.getString("large-2"), config.getString("large-3"));
			// A letter is bound only when it appears in the rows, because Bukkit rejects
			// setIngredient for a symbol that is not in the shape. Example: rows "bcb", "bdb",
			// "bbb" bind b to leather, c to string and d to chest, and leave a and e unbound.
			if(large_all.contains("a")) {large.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(large_all.contains("b")) {large.setIngredient('b', Material.LEATHER);}
			if(large_all.contains("c")) {large.setIngredient('c', Material.STRING);}
			if(large_all.contains("d")) {large.setIngredient('d', Material.CHEST);}
			if(large_all.contains("e")) {large.setIngredient('e', Material.WOOL);}
			getServer().addRecipe(large);
		}
		if(config.getBoolean("small-craft")) {
			ShapedRecipe small = new ShapedRecipe(new BackpackManager(bp).unasignedBP(0));
			String small_all = config.getString("small-1") + config.getString("small-2") + config.getString("small-3");
			small.shape(config.getString("small-1"), config.getString("small-2"), config.getString("small-3"));
			if(small_all.contains("a")) {small.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(small_all.contains("b")) {small.setIngredient('b', Material.LEATHER);}
			if(small_all.contains("c")) {small.setIngredient('c', Material.STRING);}
			if(small_all.contains("d")) {small.setIngredient('d', Material.CHEST);}
			if(small_all.contains("e")) {small.setIngredient('e', Material.WOOL);}
			getServer().addRecipe(small);
		}
		if(config.getBoolean("key-craft")) {
			ShapedRecipe key = new ShapedRecipe(new BackpackManager(bp).backpack_key());
			String key_all = config.getString("key-1") + config.getString("key-2") + config.getString("key-3");
			key.shape(config.getString("key-1"), config.getString("key-2"), config.getString("key-3"));
			if(key_all.contains("a")) {key.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(key_all.contains("b")) {key.setIngredient('b', Material.LEATHER);}
			if(key_all.contains("c")) {key.setIngredient('c', Material.STRING);}
			if(key_all.contains("d")) {key.setIngredient('d', Material.CHEST);}
			if(key_all.contains("e")) {key.setIngredient('e', Material.WOOL);}
			if(key_all.contains("f")) {key.setIngredient('f', Material.IRON_INGOT);}
			if(key_all.contains("g")) {key.setIngredient('g', Material.FEATHER);}
			getServer().addRecipe(key);
		}
		if(config.getBoolean("craft-craft")) {
			// The result is backpack(0, 2, true) under the craft-* keys; ender below uses type 3
			// and linked uses type 4. Letter h is a workbench here and an ender chest in those
			// two.
			ShapedRecipe craft = new ShapedRecipe(new BackpackManager(bp).backpack(0, 2, true));
			String craft_all = config.getString("craft-1") + config.getString("craft-2") + config.getString("craft-3");
			craft.shape(config.getString("craft-1"), config.getString("craft-2"), config.getString("craft-3"));
			if(craft_all.contains("a")) {craft.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(craft_all.contains("b")) {craft.setIngredient('b', Material.LEATHER);}
			if(craft_all.contains("c")) {craft.setIngredient('c', Material.STRING);}
			if(craft_all.contains("d")) {craft.setIngredient('d', Material.CHEST);}
			if(craft_all.contains("e")) {craft.setIngredient('e', Material.WOOL);}
			if(craft_all.contains("f")) {craft.setIngredient('f', Material.IRON_INGOT);}
			if(craft_all.contains("g")) {craft.setIngredient('g', Material.FEATHER);}
			if(craft_all.contains("h")) {craft.setIngredient('h', Material.WORKBENCH);}
			getServer().addRecipe(craft);
		}
		if(config.getBoolean("ender-craft")) {
			ShapedRecipe craft = new ShapedRecipe(new BackpackManager(bp).backpack(0, 3, true));
			String craft_all = config.getString("ender-1") + config.getString("ender-2") + config.getString("ender-3");
			craft.shape(config.getString("ender-1"), config.getString("ender-2"), config.getString("ender-3"));
			if(craft_all.contains("a")) {craft.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(craft_all.contains("b")) {craft.setIngredient('b', Material.LEATHER);}
			if(craft_all.contains("c")) {craft.setIngredient('c', Material.STRING);}
			if(craft_all.contains("d")) {craft.setIngredient('d', Material.CHEST);}
			if(craft_all.contains("e")) {craft.setIngredient('e', Material.WOOL);}
			if(craft_all.contains("f")) {craft.setIngredient('f', Material.IRON_INGOT);}
			if(craft_all.contains("g")) {craft.setIngredient('g', Material.FEATHER);}
			if(craft_all.contains("h")) {craft.setIngredient('h', Material.ENDER_CHEST);}
			getServer().addRecipe(craft);
		}
		if(config.getBoolean("linked-craft")) {
			ShapedRecipe craft = new ShapedRecipe(new BackpackManager(bp).backpack(0, 4, true));
			String craft_all = config.getString("linked-1") + config.getString("linked-2") + config.getString("linked-3");
			craft.shape(config.getString("linked-1"), config.getString("linked-2"), config.getString("linked-3"));
			if(craft_all.contains("a")) {craft.setIngredient('a', Material.LEATHER_CHESTPLATE);}
			if(craft_all.contains("b")) {craft.setIngredient('b', Material.LEATHER);}
			// The linked recipe gives two letters other items: c is blaze powder and f an ender
			// pearl, in place of string and iron ingot.
			if(craft_all.contains("c")) {craft.setIngredient('c', Material.BLAZE_POWDER);}
			if(craft_all.contains("d")) {craft.setIngredient('d', Material.CHEST);}
			if(craft_all.contains("e")) {craft.setIngredient('e', Material.WOOL);}
			if(craft_all.contains("f")) {craft.setIngredient('f', Material.ENDER_PEARL);}
			if(craft_all.contains("g")) {craft.setIngredient('g', Material.FEATHER);}
			if(craft_all.contains("h")) {craft.setIngredient('h', Material.ENDER_CHEST);}
			getServer().addRecipe(craft);
		}
	}
	
	@EventHandler
	public void onDamage(PlayerItemDamageEvent e) {
		if(!getConfig().getBoolean("allowDamage")) {
			ItemStack item = e.getItem();
			if(item.getType().equals(Material.LEATHER_CHESTPLATE)) {
				if(!(item.getItemMeta().getDisplayName() == null)) {
					String name = item.getItemMeta().getDisplayName();
					if(name.contains("\u00a7")) {
						if(name.equals("\u00a7a" + bp.getConfig().getString("craft-name"))) {
							e.setCancelled(true);
						} else if(name.equals("\u00a7a" + bp.getConfig().getString("ender-name"))) {
							e.setCancelled(true);
						} else {
							// Digits are gathered in order, e.g. "#12" gives "12" and id 12. A
							// name without digits gives -1 from getIntFromString, which cancels
							// nothing unless -1 is a key.
							char[] chars = name.toCharArray();
							String idStr = "";
							for(char ch : chars) {
								if(ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5'
										|| ch == '6' || ch == '7' || ch == '8' || ch == '9') {
									idStr += ch;
								}
							}
							int id = getIntFromString(idStr);
							if(bp.backpacks.containsKey(id)) {
								e.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Left-clicking a chest with backpack.link while holding a linked backpack binds that backpack
	 * to the chest.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		Action a = e.getAction();
		if(a.equals(Action.LEFT_CLICK_BLOCK)) {
			Block b = e.getClickedBlock();
			if(b.getState() instanceof Chest) {
				// A player without backpack.link gets this refusal on every left-clicked chest,
				// whether or not a backpack is held.
				if(p.hasPermission("backpack.link")) {
					ItemStack item = p.getItemInHand();
					if(item != null && item.getType().equals(Material.LEATHER_CHESTPLATE) && item.getItemMeta().getDisplayName() != null &&
							item.getItemMeta().getDisplayName().contains("\u00a7a" + bp.getConfig().getString("linked-name"))) {
						ItemMeta meta = item.getItemMeta();
						// A new linked backpack has no digits in its name, so -1 gives it the next
						// onBackpackLink id, e.g. "#0" for the first one. A name that already has
						// an id is bound to the new chest, replacing its old block.
						int id = getIntFromString(meta.getDisplayName());
						if(id == -1) {
							meta.setDisplayName("\u00a7a" + bp.getConfig().getString("linked-name") + " #" + Integer.toString(onBackpackLink));
							links.put(onBackpackLink, b);
							onBackpackLink ++;
						} else {
							links.put(id, b);
						}
						// Writing the meta back is what puts the new name on the held item; saveID
						// then runs through BackpackIO after every link.
						item.setItemMeta(meta);
						new BackpackIO(bp).saveID();
						p.sendMessage(prefix + "\u00a7eThis backpack has been linked to this chest!");
					}
				} else {
					p.sendMessage(prefix + "\u00a7cYou do not have permission to link this backpack.");
				}
			}
		}
	}
	
	/**
	 * Breaking a chest removes every link entry that points at it and tells the breaker how many
	 * were dropped.
	 */
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		if(links.containsValue(e.getBlock())) {
			Player p = e.getPlayer();
			// Keys are gathered first and removed in a second loop, because removing from links
			// while iterating its keySet would throw ConcurrentModificationException.
			List<Integer> toRemove = new ArrayList<Integer>();
			for(Integer i : links.keySet()) {
				if(links.get(i).equals(e.getBlock())) {
					toRemove.add(i);
				}
			}
			for(Integer i : toRemove) {
				links.remove(i);
			}
			p.sendMessage(prefix + "\u00a7eThis chest is no longer bound to " + Integer.toString(toRemove.size()) + " backpack(s).");
		}
	}
	
	/**
	 * Adds only missing top-level keys from the bundled defaults and keeps existing values.
	 * Example: if the bundled file has auto-save and key-craft and the user file lacks key-craft,
	 * only key-craft is set. The version is written and the file saved only when at least one key
	 * was added.
	 */
	public void updateConfig() {
		HashMap<String, Object> newConfig = getConfigVals();
		FileConfiguration c = getConfig();
		
		for(String path : c.getKeys(false)) {
			newConfig.remove(path);
		}
		
		if(newConfig.size() != 0) {
			for(String key : newConfig.keySet()) {
				c.set(key, newConfig.get(key));
			}
			try {
				c.set("version", configVersion);
				c.save(new File(getDataFolder(), "config.yml"));
			} catch(IOException e) {}
		}
	}
	
	/**
	 * Reads the config.yml bundled in the plugin jar and returns its top-level keys with their
	 * values, where nested sections come back as section objects. A parse error is caught and
	 * leaves the map empty.
	 */
	public HashMap<String, Object> getConfigVals() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.loadFromString(stringFromInputStream(Backpack.class.getResourceAsStream("/config.yml")));
		} catch(InvalidConfigurationException e) {}
		
		for(String key : config.getKeys(false)) {
			values.put(key, config.get(key));
		}
		return values;
	}
	
	public String stringFromInputStream(InputStream in) {
		// \A matches the start of input, so the single token next() returns is the whole stream.
		return new Scanner(in).useDelimiter("\\A").next();
	}
	
	/**
	 * Joins every digit character in name and parses them as one int, ignoring all other
	 * characters. Example: "Backpack #42" gives 42, and "Pack 3 #7" gives 37. Returns -1 when
	 * there are no digits, when name is null, or when the digits go past the int range.
	 */
	public static int getIntFromString(String name) {
		try {
			char[] c = name.toCharArray();
			String idStr = "";
			for(char ch : c) {
				if(ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5'
						|| ch == '6' || ch == '7' || ch == '8' || ch == '9') {
					idStr += ch;
				}
			}
			return Integer.parseInt(idStr);
		} catch(Exception e) {
			return -1;
		}
	}
	
}
