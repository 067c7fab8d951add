/*
 * Lists the options-menu items, each with an item id, a title string, a system icon and a fixed
 * visibility. fromId turns a clicked id back into its item, and getOrder reuses the id, so items
 * appear in declaration order. All items share one group, which the populator matches against its
 * flags.
 */
package com.X.android.xppt.menu;

import com.X.android.xppt.R;

/**
 * The options menu's items. An item is listed when it is visible and its group is among the
 * populator's menu flags.
 */
public enum MenuId {
	/**
	 * Ids run 1 to 8 and double as the sort order, so they must stay unique; fromId returns the
	 * first match.
	 */
	ABOUT(1, R.string.menu_about, android.R.drawable.ic_menu_info_details, true),
	CHECK_UPATE(2, R.string.menu_check_update, android.R.drawable.ic_menu_rotate, true),
	SETTING(3, R.string.menu_setting, android.R.drawable.ic_menu_preferences, true),
	FEEDBACK(4, R.string.menu_feedback, android.R.drawable.ic_menu_send, true),
	/**
	 * LOGIN, REGISTER and LOGOUT are built invisible, so they are never listed whatever the flags
	 * say.
	 */
	LOGIN(5, R.string.menu_login, android.R.drawable.ic_menu_myplaces, false),
	REGISTER(6, R.string.menu_register, android.R.drawable.ic_menu_add, false),
	LOGOUT(7, R.string.menu_logout, android.R.drawable.ic_menu_revert, false),
	EXIT(8, R.string.menu_exit, android.R.drawable.ic_menu_close_clear_cancel, true);

	/** The group of every item, and the flag that lists them. */
	public static final int GROUP_MAIN = 1;

	private final int itemId;
	private final int titleRes;
	private final int iconRes;
	private final boolean visible;

	MenuId(int itemId, int titleRes, int iconRes, boolean visible) {
		this.itemId = itemId;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.visible = visible;
	}

	public static MenuId[] getAll() {
		// values() returns a new array on every call, so callers may change it without affecting
		// the enum.
		return values();
	}

	/** Returns null for an id that is no item's. */
	public static MenuId fromId(int itemId) {
		// A linear scan over eight items; an id such as 0 or 9 matches none and yields null, so
		// callers must check.
		for (MenuId item : values()) {
			if (item.itemId == itemId) {
				return item;
			}
		}
		return null;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final int getGroup() {
		return GROUP_MAIN;
	}

	public final int getItemId() {
		return itemId;
	}

	public final int getOrder() {
		// Order equals id: ABOUT at 1 comes first and EXIT at 8 last.
		return itemId;
	}

	public final int getTitleRes() {
		return titleRes;
	}

	public final int getIconRes() {
		return iconRes;
	}
}
