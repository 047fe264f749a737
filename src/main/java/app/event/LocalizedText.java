/*
 * Plain holder with public fields; nothing here fills, copies or checks them.
 */
package app.event;

/**
 * One entry of config.xml (and a main-menu row): a key with its Korean and English value.
 */
public final class LocalizedText {
    public String key;
    public String textKo;
    public String textEn;
}
