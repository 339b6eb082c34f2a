/*
 * Gathers, for one preset index, its id, number and name, the report and report page it sits on,
 * and the DimMapEntryBo rows pairing report dimensions with index parameters; PresetIndexDimMapBo
 * pairs it with a PresetIndexBo.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个预置指标的维度对应关系：指标、所在报表页面与各维度分录
 */
public class DimMapBo {

    /**
     * Boxed Long, null until set, so a missing id stays distinct from 0; reportId behaves the same
     * way.
     */
    private Long preIndexId;

    private String preIndexNumber;

    private String preIndexName;

    private Long reportId;

    private String reportPageId;

    /**
     * Starts empty and is returned by reference, so entries can be added to it directly.
     */
    private List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>();

    public Long getPreIndexId() {
        return preIndexId;
    }

    public void setPreIndexId(Long preIndexId) {
        this.preIndexId = preIndexId;
    }

    public String getPreIndexNumber() {
        return preIndexNumber;
    }

    public void setPreIndexNumber(String preIndexNumber) {
        this.preIndexNumber = preIndexNumber;
    }

    public String getPreIndexName() {
        return preIndexName;
    }

    public void setPreIndexName(String preIndexName) {
        this.preIndexName = preIndexName;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportPageId() {
        return reportPageId;
    }

    public void setReportPageId(String reportPageId) {
        this.reportPageId = reportPageId;
    }

    public List<DimMapEntryBo> getDimMapEntryBos() {
        return dimMapEntryBos;
    }

    public void setDimMapEntryBos(List<DimMapEntryBo> dimMapEntryBos) {
        this.dimMapEntryBos = dimMapEntryBos;
    }
}
