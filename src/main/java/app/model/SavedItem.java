/*
 * Serializable record of a saved item's name, code and start and end periods.
 */
package app.model;

import java.io.Serializable;

public final class SavedItem implements Serializable {
    public int endPeriod;
    public String name;
    public String code;
    public int startPeriod;
}
