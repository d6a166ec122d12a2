package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for CraftBukkit's TextWrapper: cuts a chat line into lines that fit the chat. */
public class TextWrapper {
    /** Characters in a chat line; colour codes take no room. */
    private static final int CHAT_WIDTH = 60;

    /** Cuts between words; a word wider than the chat is cut where the chat ends. "" gives one empty line. */
    public static String[] wrapText(String text) {
        List<String> lines = new ArrayList<String>();
        String line = null;
        for (String word : text.split(" ", -1)) {
            if (line != null && width(line) + 1 + width(word) <= CHAT_WIDTH) {
                line += " " + word;
                continue;
            }
            if (line != null) {
                lines.add(line);
            }
            line = word;
            while (width(line) > CHAT_WIDTH) {
                int cut = 0;
                for (int seen = 0; seen < CHAT_WIDTH; cut++) {
                    if (line.charAt(cut) == '\u00A7') {
                        cut++;
                    } else {
                        seen++;
                    }
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        lines.add(line);
        return lines.toArray(new String[0]);
    }

    private static int width(String text) {
        return text.replaceAll("\u00A7.", "").length();
    }
}
