/*
 * Kinds of search that a selection can come from.
 */
package app.ui;

public enum SearchType {
    COURSE, MAJOR, PROF, RETAKE;
}
