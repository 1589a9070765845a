/*
 * Small text helpers: shortening large counts with a "k" suffix and wrapping text to a width,
 * splitting on escaped newlines and halving the width for wide characters.
 */
package com.solsadex.game;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.util.TextUtil;

public class LogicHelper {

    public static String roundValue(long value) {
        // Values above 10000 are divided by 1000 with integer division, so 25999 gives "25k" while
        // 10000 stays "10000".
        return value > 10000 ? value / 1000 + "k" : String.valueOf(value);
    }

    public static String wrapText(GameContext ctx, int maxWidth, String text) {
        // Matches the two-character sequence backslash-n; each line is wrapped on its own and the
        // lines are joined again with real newlines.
        if (text.contains("\\n")) {// Strange characher to replace
            text = text.replace("\\n", "\n");
            String[] strings = text.split("\n");
            String response = "";
            for (int i = 0; i < strings.length; i++) {
                response += wrapText(ctx, maxWidth, strings[i]);
                if (i != strings.length - 1) {
                    response += "\n";
                }
            }
            return response;
        }
        if (LogicGS.wideCharacters(text)) {
            // The compound assignment truncates back to int, so a width of 301 becomes 150.
            maxWidth *= 1. / 2;
        }
        return TextUtil.wrapText(text, maxWidth);
    }
}
