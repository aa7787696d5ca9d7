// Stand-in for the Bukkit API: a block of a world, air or a chest
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private BlockState state = new BlockState();

	public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	/**
	 * Returns the same state object on every call, unlike Bukkit, where each call captures a new
	 * snapshot.
	 */
	public BlockState getState() { return state; }
	public void setType(Material type) { state = type == Material.CHEST ? new Chest() : new BlockState(); }
}
