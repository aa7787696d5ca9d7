// Stand-in for the Bukkit API: the base of a plug-in, with its data folder and config.yml
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder, file;
	private FileConfiguration config;
	public boolean enabled;

	public void init(Server server, PluginDescriptionFile description, File plugins) {
		this.server = server;
		this.description = description;
		dataFolder = new File(plugins, description.getName());
		file = new File(plugins, description.getName() + ".jar");
	}

	public void onEnable() {}
	public void onDisable() {}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
	public boolean isEnabled() { return enabled; }
	public Server getServer() { return server; }
	public PluginDescriptionFile getDescription() { return description; }
	public File getDataFolder() { return dataFolder; }
	protected File getFile() { return file; }
	public Logger getLogger() { return Logger.getLogger(description.getName()); }

	/**
	 * Unlike Bukkit, the jar's config.yml is not set as defaults, and load errors pass silently.
	 */
	public FileConfiguration getConfig() {
		if(config == null) {
			config = new YamlConfiguration();
			try { config.load(new File(dataFolder, "config.yml")); } catch(Exception e) {}
		}
		return config;
	}

	/**
	 * Unlike Bukkit, which skips an existing config.yml, this throws when one is there.
	 */
	public void saveDefaultConfig() {
		dataFolder.mkdirs();
		try { Files.copy(getClass().getResourceAsStream("/config.yml"), new File(dataFolder, "config.yml").toPath()); } catch(IOException e) { throw new UncheckedIOException(e); }
	}
}
