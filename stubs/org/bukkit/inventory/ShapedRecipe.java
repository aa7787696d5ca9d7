// Stand-in for the Bukkit API: a shaped crafting recipe
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private final Map<Character, Material> ingredients = new TreeMap<Character, Material>();
	private String[] rows;

	public ShapedRecipe(ItemStack result) { this.result = result; }
	/**
	 * Unlike Bukkit, which rejects bad shapes and keys, rows and keys go unchecked here.
	 */
	public ShapedRecipe shape(String... shape) { rows = shape; return this; }
	public ShapedRecipe setIngredient(char key, Material ingredient) { ingredients.put(key, ingredient); return this; }
	public ItemStack getResult() { return result.clone(); }
	public String toString() { return result.getItemMeta().getDisplayName() + " " + Arrays.toString(rows) + " " + ingredients; }
}
