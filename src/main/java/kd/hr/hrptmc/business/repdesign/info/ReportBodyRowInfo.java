/*
 * Stores one body row as cell arrays, which addCell appends in order, plus an optional string map
 * k.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表体行：单元格列表，单元格为对象数组
 */
public class ReportBodyRowInfo {

    /**
     * Starts empty so addCell can append at once; a list passed to setNr must be non-null for
     * addCell to work.
     */
    private List<Object[]> nr = new ArrayList<>();

    public List<Object[]> getNr() {
        return nr;
    }

    public void setNr(List<Object[]> nr) {
        this.nr = nr;
    }

    private Map<String, String> k;

    /**
     * 列下标到字段别名的映射
     */
    public Map<String, String> _getK() {
        return k;
    }

    public void _setK(Map<String, String> k) {
        this.k = k;
    }

    public void addCell(Object[] cell) {
        nr.add(cell);
    }
}
