/*
 * Maps each permission constant to its Bukkit node and checks a player against it.
 */
package drew6017.main;

import org.bukkit.entity.Player;

public enum Perm
{
	USER("backpack.user"), ADMIN("backpack.admin"),
	CRAFT_LARGE("backpack.craft.large"), RECOVER("backpack.recover"), CANTUSE_CHEST("backpack.cantuse.chest"),
	CANTUSE_CRAFTING("backpack.cantuse.crafting"), CRAFT_SMALL("backpack.craft.small");
	
	public String id;
	
	Perm(String id)
	{
		this.id = id;
	}
	
	public boolean hasPermission(Player p)
	{
		// Holding the admin node passes every check, whichever constant is asked.
		return p.hasPermission(id) || p.hasPermission(ADMIN.id);
	}
}
