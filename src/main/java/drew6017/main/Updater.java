/*
 * Checks a remote file list for a newer release and, if there is one, downloads it into the
 * server's update folder. All the work happens in the constructor, and any failure is only logged
 * as a warning.
 */
package drew6017.main;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updater {
	
	public enum UpdateType {
		DEFAULT
	}
	
	public Updater(Backpack bp, int id, File file, UpdateType type, boolean announce) {
		try {
			JSONArray files = (JSONArray) JSONValue.parse(bp.stringFromInputStream(new URL(bp.getConfig().getString("update-host") + "/files?projectIds=" + id).openStream()));
			// The last element of the array is taken as the newest release.
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			String name = (String) latest.get("name");
			// The version is the text after the last 'v' in the name, so "Backpacks v0.0.10" gives
			// ["0", "0", "10"].
			String[] remote = name.substring(name.lastIndexOf('v') + 1).split("\\.");
			String[] local = bp.getDescription().getVersion().split("\\.");
			int diff = 0;
			// Compares the parts as numbers, counting missing parts as 0, and stops at the first
			// difference. For 0.0.10 against 0.0.6, 10 > 6 gives a positive diff, so "10" counts
			// as newer even though it sorts lower as text.
			for(int i = 0; i < Math.max(remote.length, local.length) && diff == 0; i++)
				diff = Integer.compare(i < remote.length ? Integer.parseInt(remote[i]) : 0, i < local.length ? Integer.parseInt(local[i]) : 0);
			if(diff > 0) {
				File folder = bp.getServer().getUpdateFolderFile();
				folder.mkdirs();
				// The download is saved under the file name passed in, so it replaces that jar on
				// the next start.
				Files.copy(new URL((String) latest.get("downloadUrl")).openStream(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				if(announce)
					bp.getLogger().info("Downloaded " + name + " into " + folder + " for the next start.");
			} else if(announce) {
				bp.getLogger().info(name + " is the latest version.");
			}
		} catch(Exception e) {
			bp.getLogger().warning("Could not check for updates: " + e);
		}
	}
	
}
