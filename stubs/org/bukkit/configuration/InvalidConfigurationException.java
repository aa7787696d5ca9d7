// Stand-in for the Bukkit API: a settings file that is not YAML
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(Throwable cause) { super(cause); }
}
