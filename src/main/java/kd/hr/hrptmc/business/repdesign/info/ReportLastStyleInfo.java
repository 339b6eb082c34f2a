/*
 * Keeps two color lists, cs and bgs, and moves a newly added color to the front of its list.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 隔行样式、最近使用的样式：字色与背景色列表
 */
public class ReportLastStyleInfo {

    private List<String> cs;

    private List<String> bgs;

    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }

    public List<String> getBgs() {
        return bgs;
    }

    public void setBgs(List<String> bgs) {
        this.bgs = bgs;
    }

    /**
     * 最近使用的背景色排在最前
     */
    public void addBg(String bg) {
        bgs = addRecent(bgs, bg);
    }

    /**
     * 最近使用的字色排在最前
     */
    public void addCs(String c) {
        cs = addRecent(cs, c);
    }

    private static List<String> addRecent(List<String> colors, String color) {
        // Works on a copy, so a list given to setCs or setBgs is never changed, and a null list
        // starts empty.
        List<String> recent = colors == null ? new ArrayList<>() : new ArrayList<>(colors);
        if (color != null) {
            // Removing first keeps each color once: [a, b] plus b gives [b, a]; the list has no
            // length limit.
            recent.remove(color);
            recent.add(0, color);
        }
        return recent;
    }
}
