package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Stand-in for the material-styled-dialogs library's header style, written for this app from its
 * callers (no registry serves the library).
 */
public enum Style {
    /** The header strip shows the icon next to the title. */
    HEADER_WITH_ICON,
    /** The header strip shows the title only. */
    HEADER_WITH_TITLE
}
