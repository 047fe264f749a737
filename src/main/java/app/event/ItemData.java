/*
 * Plain holder with public fields and no logic; LocalizedStrings.getText returns nameEn or nameKo
 * depending on AppConfig.language.
 */
package app.event;

/**
 * One entry of images.xml: the file (or colour) per language, the image type and the spoken
 * description per language.
 */
public final class ItemData {
    public String code;
    public String nameKo;
    public String nameEn;
    public int type;
    public String extraKo;
    public String extraEn;
}
