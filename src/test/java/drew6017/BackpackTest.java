/*
 * Drives the plugin end to end through a Server that loads it and plays typed lines such as "join
 * Steve backpack.admin", "Steve /backpack small" or "click Steve right". Each test then checks the
 * messages, items and opened inventories recorded on players. Expected texts are read from M, so
 * they follow whichever language was loaded. A restart is simulated by building a new Server on
 * the same temporary folder, which re-enables the plugin and reloads its saved files.
 */
package drew6017;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import drew6017.io.M;
import drew6017.main.Backpack;
import drew6017.main.Updater;

public class BackpackTest {
	
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Server server;
	
	@Before
	public void start() throws Exception {
		server = new Server(dir.getRoot());
	}
	
	/**
	 * Runs each line in order, then returns the named player as currently joined, or null if that
	 * player has left.
	 */
	private Player run(String name, String... lines) {
		for(String line : lines)
			server.run(line);
		return Bukkit.getPlayer(name);
	}
	
	private String last(Player p) {
		// Strips the plugin's chat prefix so assertions compare only the message text. The player
		// must have received at least one message.
		return p.messages.get(p.messages.size() - 1).substring(Backpack.prefix.length());
	}
	
	private String name(Player p, int slot) {
		return p.getInventory().getContents()[slot].getItemMeta().getDisplayName();
	}
	
	private File config() {
		return new File(dir.getRoot(), "plugins/Backpacks/config.yml");
	}
	
	@Test
	public void enableWritesConfigLoadsLanguageAndAddsRecipes() throws Exception {
		for(Field f : M.class.getFields())
			assertNotNull(f.getName(), f.get(null));
		// The sixth recipe registered must be the linked backpack, given with its shape rows and
		// ingredient letters.
		assertEquals("\u00a7aLinked Backpack [chc, bab, bfb] {a=LEATHER_CHESTPLATE, b=LEATHER, c=BLAZE_POWDER, f=ENDER_PEARL, h=ENDER_CHEST}", server.recipes.get(5).toString());
	}
	
	@Test
	public void oldConfigGetsMissingKeysAndKeepsItsValues() throws Exception {
		// Replaces the config written by the first start with an old one. The next start must
		// raise the version to 0.0.6, keep lang "sp", and add the missing small-craft key as true.
		Files.write(config().toPath(), "version: 0.0.5\nlang: sp\n".getBytes());
		new Server(dir.getRoot());
		YamlConfiguration c = new YamlConfiguration();
		c.load(config());
		assertEquals("0.0.6 sp true", c.getString("version") + " " + c.getString("lang") + " " + c.getBoolean("small-craft"));
	}
	
	@Test
	public void langbpSwitchesLanguage() throws Exception {
		// Tries an unsupported code, then no argument, then Spanish. The change is confirmed by a
		// Spanish type-list reply and by the rewritten config file.
		Player p = run("Steve", "join Steve backpack.admin", "Steve /langbp xx");
		assertEquals(M.lang_not_supported, last(p));
		run("Steve", "Steve /langbp");
		assertEquals(M.lang_wrong_usage, last(p));
		run("Steve", "Steve /langbp sp", "Steve /backpack Steve WRONG");
		assertTrue(last(p).startsWith("\u00a7cTipos de mochila"));
		assertTrue(new String(Files.readAllBytes(config().toPath())).contains("lang: sp"));
	}
	
	@Test
	public void togglebpFlipsTheResourcePackAcrossRejoins() {
		// Alex turns the resource pack off and is kicked. One stored user remains, and on rejoin
		// Alex gets no pack. Steve turns it back on for Alex, and a second toggle after Alex quits
		// must report not_online. The next join then receives resource-link.
		Player steve = run("Steve", "join Steve backpack.admin", "join Alex backpack.user", "Alex /togglebp", "kick Alex");
		assertEquals(1, Backpack.bp.users.size());
		Backpack.bp.getConfig().set("resource-pack", true);
		assertNull(run("Alex", "join Alex").resourcePack);
		run("Steve", "Steve /togglebp Alex", "quit Alex", "Steve /togglebp Alex");
		assertEquals(M.not_online.replace("%PLAYER%", "Alex"), last(steve));
		assertEquals(Backpack.bp.getConfig().get("resource-link"), run("Alex", "join Alex").resourcePack);
	}
	
	@Test
	public void backpackGivesEachTypeAndOnlyToAdmins() {
		Player p = run("Steve", "join Steve backpack.admin", "join Alex", "Alex /backpack small");
		// Small takes id 0 and large takes id 1. Crafting, ender and linked are unnumbered, so
		// their reply shows id 0. Each item lands in the next free slot, so type i is in slot i.
		String[] names = {"Small Backpack #0", "Large Backpack #1", "Crafting Backpack", "Ender Backpack", "Linked Backpack"};
		for(int i = 0; i < 5; i++) {
			run("Steve", "Steve /backpack " + names[i].split(" ")[0]);
			assertEquals(M.give_backpack.replace("%PLAYER%", "Steve").replace("%ID%", i == 1 ? "1" : "0"), last(p));
			assertEquals("\u00a7a" + names[i], name(p, i));
		}
		run("Steve", "Steve /backpack WRONG");
		assertTrue(last(p).startsWith(M.bp_types));
		// A line starting with "/" has no sender name and runs as the console. Alex's earlier
		// "/backpack small" without admin rights must have added nothing, so Alex's slot 1 stays
		// empty.
		run("Steve", "Steve /backpack Nobody small", "/backpack Alex ender");
		assertEquals(M.player_not_found.replace("%PLAYER%", "Nobody"), last(p));
		assertEquals("\u00a7aEnder Backpack", name(Bukkit.getPlayer("Alex"), 0));
		assertNull(Bukkit.getPlayer("Alex").getInventory().getContents()[1]);
	}
	
	@Test
	public void givebpkeyGivesTheKey() {
		Player p = run("Steve", "join Steve backpack.admin", "join Alex", "Steve /givebpkey", "Steve /givebpkey Alex", "Steve /givebpkey Nobody");
		assertEquals(M.player_not_found.replace("%PLAYER%", "Nobody"), last(p));
		for(Player q : new Player[] {p, Bukkit.getPlayer("Alex")})
			assertEquals("\u00a7aBackpack Key", name(q, 0));
	}
	
	@Test
	public void keyOpensTheWornBackpack() {
		Player p = run("Steve", "join Steve backpack.admin", "Steve /givebpkey");
		// Each entry is "type title size", so one string comparison checks all three. The backpack
		// is given into held slot 1 and worn, then the key is held in slot 0 and right-clicked to
		// open it.
		String[] opened = {"small \u00a7aSmall Backpack #0 27", "large \u00a7aLarge Backpack #1 54", "ender Ender Chest 27", "crafting Crafting 10"};
		for(String o : opened) {
			run("Steve", "hold Steve 1", "Steve /backpack " + o.split(" ")[0], "wear Steve", "hold Steve 0", "click Steve right");
			assertEquals(o, o.split(" ")[0] + " " + p.open.getTitle() + " " + p.open.getSize());
		}
	}
	
	@Test
	public void heldCraftedBackpackIsNumberedOnlyWithPermission() {
		// Crafting recipe 1 and holding the result with backpack.craft.small numbers it as #0.
		// Without that permission the player gets cannot_assign_bp and the item stays unnumbered.
		Player p = run("Steve", "join Steve backpack.craft.small", "craft Steve 1", "hold Steve 1");
		assertEquals("\u00a7aSmall Backpack #0", name(p, 0));
		p = run("Alex", "join Alex", "craft Alex 1", "hold Alex 1");
		assertEquals(M.cannot_assign_bp, last(p));
		assertEquals("\u00a7aSmall Backpack", name(p, 0));
	}
	
	@Test
	public void clonebpAndRecoverbpCopyABackpack() {
		Player p = run("Steve", "join Steve backpack.admin", "Steve /backpack small", "Steve /clonebp", "Steve /recoverbp 0 small");
		assertEquals(M.recover_success.replace("%ID%", "0"), last(p));
		// Cloning the held small backpack and then recovering id 0 put two copies named like slot
		// 0 into slots 1 and 2.
		assertEquals(name(p, 0) + name(p, 0), name(p, 1) + name(p, 2));
		run("Steve", "hold Steve 5", "Steve /clonebp");
		assertEquals(M.error_clone1, last(p));
		// Pairs of recoverbp arguments and the reply each must produce: not a number, unknown id,
		// unsupported type, and missing type.
		String[] errors = {"x small", M.arg_not_number.replace("%NUMB%", "x"), "7 small", M.bp_doesnt_exist,
				"0 ender", M.recover_type_not_recognized.replace("%TYPE%", "ender"), "0", M.recover_wrong_usage};
		for(int i = 0; i < errors.length; i += 2) {
			run("Steve", "Steve /recoverbp " + errors[i]);
			assertEquals(errors[i + 1], last(p));
		}
	}
	
	@Test
	public void damageToWornBackpacksIsCancelled() {
		Player p = run("Steve", "join Steve backpack.admin");
		for(String type : new String[] {"small", "crafting", "ender"}) {
			run("Steve", "Steve /backpack " + type, "wear Steve");
			assertTrue(damageCancelled(p));
		}
		// Recipe 1's result, an unnumbered small backpack as crafted, must not be protected from
		// damage.
		p.getInventory().setChestplate(server.recipes.get(1).getResult());
		assertFalse(damageCancelled(p));
	}
	
	private boolean damageCancelled(Player p) {
		PlayerItemDamageEvent e = new PlayerItemDamageEvent(p, p.getInventory().getChestplate());
		server.getPluginManager().callEvent(e);
		return e.isCancelled();
	}
	
	@Test
	public void linkedBackpackOpensItsChestUntilItBreaks() {
		Player p = run("Steve", "join Steve backpack.admin backpack.link", "chest 1 2 3");
		p.getInventory().setItemInHand(new ItemStack(Material.LEATHER_CHESTPLATE));
		// The first left-click with a plain leather chestplate must bind nothing. Left-clicking
		// the chest while holding the given linked backpack binds it and names it #0.
		run("Steve", "click Steve left 1 2 3", "Steve /backpack linked", "hold Steve 1", "click Steve left 1 2 3");
		assertEquals("\u00a7aLinked Backpack #0", name(p, 1));
		run("Steve", "wear Steve", "Steve /givebpkey", "click Steve right");
		assertSame(((Chest) server.getWorld("world").getBlockAt(1, 2, 3).getState()).getInventory(), p.open);
		run("Steve", "break Steve 1 2 3");
		assertEquals("\u00a7eThis chest is no longer bound to 1 backpack(s).", last(p));
		// open is cleared so that a value left from the earlier click cannot pass the check after
		// the chest is broken.
		p.open = null;
		run("Steve", "click Steve right");
		assertNull(p.open);
	}
	
	@Test
	public void backpacksIdsAndLinksSurviveARestart() throws Exception {
		// Builds the state before the restart: the key in slot 0, a small backpack in slot 1 and a
		// linked one in slot 2. The linked backpack is bound to the chest, the small one is worn
		// and opened, three feathers are put in, and "stop" disables the plugin.
		Player p = run("Steve", "join Steve backpack.admin backpack.link", "Steve /givebpkey", "Steve /backpack small", "Steve /backpack linked",
				"chest 1 2 3", "hold Steve 2", "click Steve left 1 2 3", "hold Steve 1", "wear Steve", "hold Steve 0", "click Steve right", "put Steve FEATHER 3", "stop");
		ItemStack linked = p.getInventory().getContents()[2];
		// Adds a link in a world the server does not have. Loading must skip it and still restore
		// the other link.
		Files.write(config().toPath().resolveSibling("data.yml"), "- 9 nether 0 0 0\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		server = new Server(dir.getRoot());
		// The chest is placed again because the new world starts empty. Recovering id 0 as a small
		// item and wearing it must show the saved feathers.
		p = run("Steve", "chest 1 2 3", "join Steve backpack.admin", "Steve /givebpkey", "Steve /recoverbp 0 small", "hold Steve 1", "wear Steve", "hold Steve 0", "click Steve right");
		assertEquals(new ItemStack(Material.FEATHER, 3), p.open.getContents()[0]);
		p.getInventory().setChestplate(linked);
		run("Steve", "click Steve right", "Steve /backpack small");
		assertEquals("Chest", p.open.getTitle());
		// The next small backpack is #1, showing that the id counter survived the restart.
		assertTrue(last(p).contains("#1 "));
	}
	
	@Test
	public void updaterDownloadsOnlyANewerVersion() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = "http://127.0.0.1:" + http.getAddress().getPort();
		String[] version = {"0.0.10"};
		// Lists two files with the newest last. version is an array so that the handler sees the
		// later change to it.
		http.createContext("/files", x -> respond(x, "[{\"name\":\"Backpacks v0.0.1\"},{\"name\":\"Backpacks v" + version[0] + "\",\"downloadUrl\":\"" + host + "/jar\"}]"));
		http.createContext("/jar", x -> respond(x, "new jar"));
		http.start();
		// Turns on autoupdate and points update-host at the local server by rewriting the default
		// host text in the config.
		Files.write(config().toPath(), new String(Files.readAllBytes(config().toPath())).replace("autoupdate: false", "autoupdate: true")
				.replace("https://servermods.forgesvc.net/servermods", host).getBytes());
		new Server(dir.getRoot());
		File update = new File(dir.getRoot(), "plugins/update/Backpacks.jar");
		// Polls for up to ten seconds until the downloaded file has content.
		for(int i = 0; i < 100 && update.length() == 0; i++)
			Thread.sleep(100);
		assertEquals("new jar", new String(Files.readAllBytes(update.toPath())));
		update.delete();
		// With the remote version equal to the local 0.0.6, diff is 0, so the direct Updater call
		// must not download anything.
		version[0] = "0.0.6";
		new Updater(Backpack.bp, 92714, update, Updater.UpdateType.DEFAULT, true);
		assertFalse(update.exists());
		http.stop(0);
	}
	
	private static void respond(HttpExchange x, String body) throws java.io.IOException {
		// body.length() equals the byte count only because these bodies are ASCII.
		x.sendResponseHeaders(200, body.length());
		x.getResponseBody().write(body.getBytes());
		x.close();
	}
	
}
