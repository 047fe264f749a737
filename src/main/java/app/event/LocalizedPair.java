/*
 * Plain holder with public fields; nothing here fills or checks them.
 */
package app.event;

/**
 * One entry of messages.xml: a key with its Korean and English text.
 */
public final class LocalizedPair {
    public String key;
    public String textKo;
    public String textEn;
}
