/*
 * BeldenixActivity keeps its current tab as tabCallback only when the tab's context implements
 * this.
 */
package app.web;

/**
 * A tab screen that reloads its content when the tab host asks.
 */
public interface Refreshable {
    void refresh();
}
