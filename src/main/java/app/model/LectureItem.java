/*
 * Plain holder for one list row; other code sets and reads its fields directly, with no checks
 * here.
 */
package app.model;

/**
 * One row of a server list: a course, department or professor found by a search, or a lecture
 * section with its state in the basket or the registration.
 */
public final class LectureItem {
    public String code;
    public String codeDisp;
    public String name;
    public String textColor;
    public String backgroundColor;
    public String skipSubject;
    public String display;
    public String title;
    /**
     * The only field with a default: contents starts empty, while every other string starts null.
     */
    public String contents = "";
    public String color;
    public String lectPlanYn;
    public String key;
    public String credit;
    public String units;
    // state of the row's first and second button: "E" enabled, "D" disabled, "R" hidden
    public String statusFirst;
    public String statusSecond;
}
