package org.bukkit;

/** Stand-in for the server API's chat colours: the colour the plugin names and the &amp;-code translation. */
public enum ChatColor {
    RED('c');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }

    /** Turns each altColorChar followed by a colour or format code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])",
                String.valueOf(COLOR_CHAR));
    }
}
