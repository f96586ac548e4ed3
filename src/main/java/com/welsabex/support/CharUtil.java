/*
 * Holds two mode numbers and two helpers: one picks a Data Matrix encoding mode, the other rejects
 * a character.
 */
package com.welsabex.support;

/**
 * Character rules of the Data Matrix encoding modes.
 */
final class CharUtil {

    static final int ASCII = 0;
    static final int EDIFACT = 4;

    private CharUtil() {
    }

    /**
     * @return the mode for the message from startPos on: EDIFACT while the next character is one
     * it can encode (space to '^'), else ASCII; at the end, the current mode
     */
    static int lookAhead(String msg, int startPos, int currentMode) {
        if (startPos >= msg.length()) {
            return currentMode;
        }
        char c = msg.charAt(startPos);
        // Example: for "AB", position 0 holds 'A' (0x41, inside 0x20 to 0x5E), so the result is
        // EDIFACT. A lowercase 'a' (0x61) gives ASCII.
        return c >= ' ' && c <= '^' ? EDIFACT : ASCII;
    }

    static void checkChar(char c) {
        // Always throws, with a message that shows the character and its hex code.
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ')');
    }
}
