// Stand-in for the Bukkit API: a YAML settings file
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
