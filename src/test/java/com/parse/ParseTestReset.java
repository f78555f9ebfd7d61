/*
 * A holder that can't be built, whose only method calls Parse.destroy between tests.
 */
package com.parse;

/**
 * Each Robolectric test starts the app again, and with it Parse: this ends the previous start.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        Parse.destroy();
    }
}
