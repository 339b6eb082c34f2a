/*
 * Holds one display scheme entry: a localized name and description, a string default flag, an int
 * sequence and two trees of RptDisplaySchemeFieldInfo for rows and columns. It has no logic of its
 * own; RptDisplaySchemeInfo keeps an ordered list of these entries.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 展示方案分录：名称、描述、是否默认、序号及行列字段
 */
public class RptDisplaySchemeEtyInfo {

    private String id;

    /**
     * Because this is an int, an entry whose sequence is never set reads as 0.
     */
    private int seq;

    private LocaleString name;

    private LocaleString description;

    private String def;

    /**
     * Both lists start empty rather than null, so callers can append without a null check,
     * although a setter may still replace them with null.
     */
    private List<RptDisplaySchemeFieldInfo> rows = new ArrayList<>();

    private List<RptDisplaySchemeFieldInfo> columns = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public List<RptDisplaySchemeFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RptDisplaySchemeFieldInfo> rows) {
        this.rows = rows;
    }

    public List<RptDisplaySchemeFieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<RptDisplaySchemeFieldInfo> columns) {
        this.columns = columns;
    }
}
