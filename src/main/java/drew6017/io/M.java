/*
 * Shared chat messages, set by Lang through reflection. Each field name must match a key in the
 * language files.
 */
package drew6017.io;

public class M {
	
	public static String give_backpack, bp_types, bp_usage1, player_not_found, give_key, bp_usage2, rs_toggle_off, rs_toggle_on,
			not_online, rs_toggle_off_self, rs_toggle_on_self, success_clone, error_clone1, lang_change, lang_not_supported,
			lang_wrong_usage, recover_type_not_recognized, recover_success, bp_doesnt_exist, arg_not_number, recover_wrong_usage,
			cannot_assign_bp;
	
}
