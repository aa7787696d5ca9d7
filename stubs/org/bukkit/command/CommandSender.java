// Stand-in for the Bukkit API: who runs a command, the console or a player
package org.bukkit.command;

public class CommandSender {
}
