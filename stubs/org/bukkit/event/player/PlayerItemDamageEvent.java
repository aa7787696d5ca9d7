// Stand-in for the Bukkit API: an item a player has wears down
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends PlayerEvent {
	private final ItemStack item;
	private boolean cancelled;

	public PlayerItemDamageEvent(Player player, ItemStack item) { super(player); this.item = item; }
	public ItemStack getItem() { return item; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
