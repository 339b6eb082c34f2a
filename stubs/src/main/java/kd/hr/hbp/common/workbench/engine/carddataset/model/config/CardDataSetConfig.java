/*
 * Stand-in for the HR base platform's workbench model: the configuration of a card data set (its
 * report and sheet, dimensions, statistics and filter parameters).
 */
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.ArrayList;
import java.util.List;

public class CardDataSetConfig {

    private long rptManageId;

    private long workRptId;

    private List<CardDataSetDimension> dimensionList = new ArrayList<>();

    private List<CardDataSetStatistic> statisticList = new ArrayList<>();

    private List<CardDataSetFilterParam> filterParamList = new ArrayList<>();

    public long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public long getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(long workRptId) {
        this.workRptId = workRptId;
    }

    public List<CardDataSetDimension> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<CardDataSetDimension> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<CardDataSetStatistic> getStatisticList() {
        return statisticList;
    }

    public void setStatisticList(List<CardDataSetStatistic> statisticList) {
        this.statisticList = statisticList;
    }

    public List<CardDataSetFilterParam> getFilterParamList() {
        return filterParamList;
    }

    public void setFilterParamList(List<CardDataSetFilterParam> filterParamList) {
        this.filterParamList = filterParamList;
    }
}
