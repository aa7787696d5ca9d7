// Stand-in for the Bukkit API: a settings file of top-level keys, handed on to SnakeYAML
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class FileConfiguration {
	private Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	 * Paths are looked up here as flat top-level keys, so a dotted path such as "a.b" does not
	 * reach a nested section, unlike Bukkit, which splits paths on '.'.
	 */
	public Object get(String path) { return map.get(path); }
	public String getString(String path) { Object o = map.get(path); return o == null ? null : o.toString(); }
	public boolean getBoolean(String path) { return Boolean.TRUE.equals(map.get(path)); }
	public int getInt(String path) { Object o = map.get(path); return o instanceof Number ? ((Number) o).intValue() : 0; }
	public List<?> getList(String path) { return (List<?>) map.get(path); }
	@SuppressWarnings("unchecked")
	public List<String> getStringList(String path) { Object o = map.get(path); return o instanceof List ? (List<String>) o : new ArrayList<String>(); }
	public void set(String path, Object value) { map.put(path, value); }
	public Set<String> getKeys(boolean deep) { return map.keySet(); }

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), yaml().dump(map).getBytes(StandardCharsets.UTF_8));
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public void loadFromString(String contents) throws InvalidConfigurationException {
		map = new LinkedHashMap<String, Object>();
		try {
			Object o = yaml().load(contents);
			if(o instanceof Map) for(Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put(String.valueOf(e.getKey()), e.getValue());
		} catch(YAMLException e) { throw new InvalidConfigurationException(e); }
	}

	private static Yaml yaml() {
		LoaderOptions loader = new LoaderOptions();
		loader.setTagInspector(tag -> tag.getClassName().startsWith("org.bukkit."));
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(new Constructor(loader), new Representer(dumper), dumper, loader);
	}
}
