package org.bukkit;

/** Stand-in for the Bukkit API's ChatColor: the sixteen chat colours, codes 0 to f. */
public enum ChatColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    public static ChatColor getByCode(int code) {
        return values()[code];
    }

    /** The section sign and the colour's hex digit, e.g. "\u00A7c" for RED. */
    @Override
    public String toString() {
        return "\u00A7" + Integer.toHexString(ordinal());
    }
}
