/*
 * Models one node of a report header tree: code, alias, display name, alignment, separator prefix,
 * a per-node style map and child nodes, plus flags and an Excel width. Children are added lazily
 * through addChildren and reported by getHasChildren, and ReportHeadInfo walks getRs and
 * getChildren to collect styles. clone builds a copy of the node and its subtree by a JSON round
 * trip.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 表头单元
 */
public class ReportHeadRowInfo {

    private String code;

    private String codeAlias;

    private String name;

    private String align;

    private String separatorPrefix;

    private String avId;

    private String key;

    private String drillingKey;

    /**
     * Read by ReportHeadInfo when it flattens styles; may stay null, which that walk skips.
     */
    private Map<String, ReportStyleInfo> rs;

    /**
     * Null until addChildren or setChildren is called.
     */
    private List<ReportHeadRowInfo> children;

    private boolean lock;

    private String ft;

    private boolean sf;

    private String ev;

    private boolean drilling;

    private boolean orgDrilling;

    /**
     * Boxed so it can be unset; getExcelWidth turns null into 0, so a caller cannot tell unset
     * from an explicit 0 there.
     */
    private Integer excelWidth;

    private boolean hl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeAlias() {
        return codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSeparatorPrefix() {
        return separatorPrefix;
    }

    public void setSeparatorPrefix(String separatorPrefix) {
        this.separatorPrefix = separatorPrefix;
    }

    public String getAvId() {
        return avId;
    }

    public void setAvId(String avId) {
        this.avId = avId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public Map<String, ReportStyleInfo> getRs() {
        return rs;
    }

    public void setRs(Map<String, ReportStyleInfo> rs) {
        this.rs = rs;
    }

    public List<ReportHeadRowInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ReportHeadRowInfo> children) {
        this.children = children;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public boolean getSf() {
        return sf;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public boolean getOrgDrilling() {
        return orgDrilling;
    }

    public void setOrgDrilling(boolean orgDrilling) {
        this.orgDrilling = orgDrilling;
    }

    public int getExcelWidth() {
        return excelWidth == null ? 0 : excelWidth;
    }

    public void setExcelWidth(Integer excelWidth) {
        this.excelWidth = excelWidth;
    }

    public ReportHeadRowInfo() {
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align) {
        // Passes a null prefix, so this node gets the default prefix set by the five-argument
        // constructor.
        this(code, codeAlias, name, align, null);
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align, String separatorPrefix) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
        this.separatorPrefix = separatorPrefix == null ? "\u03b5" : separatorPrefix;
    }

    public boolean getHasChildren() {
        // False for both a null and an empty child list.
        return children != null && !children.isEmpty();
    }

    public void addChildren(ReportHeadRowInfo child) {
        // Created on first add, so a node that never gets children keeps a null list.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /**
     * 深拷贝，子节点一并复制
     */
    @Override
    public ReportHeadRowInfo clone() {
        // Relies on SerializationUtils to rebuild the node and its subtree from this node's own
        // JSON text.
        ReportHeadRowInfo copy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(this), ReportHeadRowInfo.class);
        // Sets separatorPrefix straight from this node afterwards, so the copy ends with the same
        // prefix value whatever the JSON round trip produced for it.
        copy.setSeparatorPrefix(separatorPrefix);
        return copy;
    }

    public boolean getHl() {
        return hl;
    }

    public void setHl(boolean hl) {
        this.hl = hl;
    }
}
