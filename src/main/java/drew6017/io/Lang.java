/*
 * Fills M's public static fields from the bundled /lang/<code>.yml resource, where <code> is the
 * config's "lang" value, matching each field name to a YAML key. supports tells whether such a
 * resource exists.
 */
package drew6017.io;

import java.lang.reflect.Field;

import org.bukkit.configuration.file.YamlConfiguration;

import drew6017.main.Backpack;

public class Lang {
	
	private Backpack bp;
	
	public Lang(Backpack bp) {
		this.bp = bp;
	}
	
	public void load() {
		YamlConfiguration lang = new YamlConfiguration();
		try {
			lang.loadFromString(bp.stringFromInputStream(Lang.class.getResourceAsStream("/lang/" + bp.getConfig().getString("lang") + ".yml")));
			for(Field f : M.class.getFields())
				f.set(null, lang.getString(f.getName()));
		} catch(Exception e) {
			bp.getLogger().warning(e.toString());
		}
	}
	
	public boolean supports(String lang) {
		return Lang.class.getResource("/lang/" + lang + ".yml") != null;
	}
	
}
