/*
 * Stand-in for the material-dialogs library, which no registry here serves: the buttons of a
 * MaterialDialog.
 */
package com.afollestad.materialdialogs;

/**
 * Only two constants here; the library's DialogAction also has NEUTRAL.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
