/*
 * Holds one player's settings and persists them as a YAML file named by the player's UUID in a
 * Players folder under the plugin's data folder; save and load build the same path, and load keeps
 * the current value when no file exists.
 */
package drew6017.main;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class User
{
	private Backpack bp;
	public Player p;
	public boolean isResourceEnabled = true;
	
	public User(Backpack bp, Player p)
	{
		this.bp = bp;
		this.p = p;
	}
	
	public void save()
	{
		File dir = new File(bp.getDataFolder(), "Players");
		if (!dir.exists()) dir.mkdirs();
		
		File file = new File(dir, p.getUniqueId().toString() + ".yml");
		
		YamlConfiguration config = new YamlConfiguration();
		config.set("isResourceEnabled", isResourceEnabled);
		try
		{
			config.save(file);
		}
		catch (IOException e)
		{
		}
	}
	
	public void load()
	{
		File dir = new File(bp.getDataFolder(), "Players");
		if (!dir.exists()) dir.mkdirs();
		
		File file = new File(dir, p.getUniqueId().toString() + ".yml");
		
		if (file.exists())
		{
			YamlConfiguration config = new YamlConfiguration();
			try
			{
				config.load(file);
				
				// A file without this key reads as false, not as the field's starting value of
				// true.
				isResourceEnabled = config.getBoolean("isResourceEnabled");
			}
			catch (IOException | InvalidConfigurationException e)
			{
			}
		}
	}
}
