/*
 * Gathers the display settings of one report in a single mutable bean: type, header merge and
 * transposition, paging, subtotal and grand total, index algorithms, frozen columns, styles, head
 * filters, drilling and jump links, sorting, chart labels, legend and notes. Nothing here
 * validates or links the values. Each getter returns the stored object itself, so a caller that
 * edits a returned list or style object edits this config. Some members start with defaults and
 * the rest start null, false or 0, so readers must check the latter before use.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

/**
 * 报表配置：类型、布局、分页、小计总计、样式与图形设置
 */
public class ReportConfigInfo {

    private String type;

    /**
     * headerMerge and rowColTransposition are null until set and are separate from the same-named
     * fields on ReportHeadConfigInfo.
     */
    private MergeInfo headerMerge;

    private MergeInfo rowColTransposition;

    private boolean mergeCell;

    /**
     * False by default; currentPage and pageSize keep their values whether or not this is set.
     */
    private boolean page;

    /**
     * Defaults to 1 and is not checked against pageSize or any row count.
     */
    private int currentPage = 1;

    /**
     * Defaults to 100; a zero or negative size is stored as given.
     */
    private int pageSize = 100;

    /**
     * Created up front so getSubtotal is non-null unless setSubtotal(null) is called.
     */
    private SubtotalInfo subtotal = new SubtotalInfo();

    /**
     * False by default and stored apart from subtotal; setting one leaves the other as it was.
     */
    private boolean total;

    /**
     * Null by default and not tied to total; setting total alone leaves it null.
     */
    private LocaleString totalName;

    /**
     * Starts as an empty list of string-to-string maps; entries are added through the returned
     * list or the whole list is replaced by the setter.
     */
    private List<Map<String, String>> indexAlgorithmList = new ArrayList<>();

    private ReportTotalColConfigBo algorithmCol;

    private boolean showSeq;

    private FreezeInfo freezeCol;

    private RptDisplaySchemeInfo rptDisplaySchemeInfo;

    /**
     * Unlike hls and bls, hs has no default and reads null until set.
     */
    private ReportStyleInfo hs;

    /**
     * hls and bls each start as their own ReportLastStyleInfo whose two color lists are still
     * null.
     */
    private ReportLastStyleInfo hls = new ReportLastStyleInfo();

    private ReportLastStyleInfo bls = new ReportLastStyleInfo();

    /**
     * Starts empty, so a report with no head filters returns an empty list, not null.
     */
    private List<HeadFilterInfo> hf = new ArrayList<>();

    private DrillingInfo drillingInfo;

    /**
     * reportJumpConfigList, referenceLine and both advance-sort lists have no default and read
     * null until set, unlike hf and legend.
     */
    private List<ReportJumpConfigBo> reportJumpConfigList;

    private List<ReferenceLineInfo> referenceLine;

    private List<AdvanceSortInfo> advanceSortRowList;

    private List<AdvanceSortInfo> advanceSortColList;

    private boolean showDataLabel;

    /**
     * categoryName, categoryUnit, valueName and valueUnit each start null and are set one by one.
     */
    private LocaleString categoryName;

    private LocaleString categoryUnit;

    private LocaleString valueName;

    private LocaleString valueUnit;

    /**
     * mo, ac, to, cn and cr are stored and returned as they are; ac and to default to false, the
     * others to null.
     */
    private MergeOtherInfo mo;

    private boolean ac;

    private boolean to;

    private LocaleString cn;

    private ChartNotesInfo cr;

    /**
     * Starts as an empty list, like hf and indexAlgorithmList.
     */
    private List<FieldInfo> legend = new ArrayList<>();

    private String tableConfig;

    /**
     * Leaves type null; the defaults set on the fields above still apply.
     */
    public ReportConfigInfo() {
    }

    /**
     * 该类型（"0" 汇总表，"1" 明细表，其他为图表）的新配置
     */
    public ReportConfigInfo(String type) {
        // Only the type is taken; every other member keeps its field default.
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }

    public boolean getMergeCell() {
        return mergeCell;
    }

    public void setMergeCell(boolean mergeCell) {
        this.mergeCell = mergeCell;
    }

    public boolean getPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public SubtotalInfo getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(SubtotalInfo subtotal) {
        this.subtotal = subtotal;
    }

    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public LocaleString getTotalName() {
        return totalName;
    }

    public void setTotalName(LocaleString totalName) {
        this.totalName = totalName;
    }

    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }

    public ReportTotalColConfigBo getAlgorithmCol() {
        return algorithmCol;
    }

    public void setAlgorithmCol(ReportTotalColConfigBo algorithmCol) {
        this.algorithmCol = algorithmCol;
    }

    public boolean getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public FreezeInfo getFreezeCol() {
        return freezeCol;
    }

    public void setFreezeCol(FreezeInfo freezeCol) {
        this.freezeCol = freezeCol;
    }

    public RptDisplaySchemeInfo getRptDisplaySchemeInfo() {
        return rptDisplaySchemeInfo;
    }

    public void setRptDisplaySchemeInfo(RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        this.rptDisplaySchemeInfo = rptDisplaySchemeInfo;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    public ReportLastStyleInfo getHls() {
        return hls;
    }

    public void setHls(ReportLastStyleInfo hls) {
        this.hls = hls;
    }

    public ReportLastStyleInfo getBls() {
        return bls;
    }

    public void setBls(ReportLastStyleInfo bls) {
        this.bls = bls;
    }

    public List<HeadFilterInfo> getHf() {
        return hf;
    }

    public void setHf(List<HeadFilterInfo> hf) {
        this.hf = hf;
    }

    public DrillingInfo getDrillingInfo() {
        return drillingInfo;
    }

    public void setDrillingInfo(DrillingInfo drillingInfo) {
        this.drillingInfo = drillingInfo;
    }

    public List<ReportJumpConfigBo> getReportJumpConfigList() {
        return reportJumpConfigList;
    }

    public void setReportJumpConfigList(List<ReportJumpConfigBo> reportJumpConfigList) {
        this.reportJumpConfigList = reportJumpConfigList;
    }

    public List<ReferenceLineInfo> getReferenceLine() {
        return referenceLine;
    }

    public void setReferenceLine(List<ReferenceLineInfo> referenceLine) {
        this.referenceLine = referenceLine;
    }

    public List<AdvanceSortInfo> getAdvanceSortRowList() {
        return advanceSortRowList;
    }

    public void setAdvanceSortRowList(List<AdvanceSortInfo> advanceSortRowList) {
        this.advanceSortRowList = advanceSortRowList;
    }

    public List<AdvanceSortInfo> getAdvanceSortColList() {
        return advanceSortColList;
    }

    public void setAdvanceSortColList(List<AdvanceSortInfo> advanceSortColList) {
        this.advanceSortColList = advanceSortColList;
    }

    public boolean getShowDataLabel() {
        return showDataLabel;
    }

    public void setShowDataLabel(boolean showDataLabel) {
        this.showDataLabel = showDataLabel;
    }

    public LocaleString getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(LocaleString categoryName) {
        this.categoryName = categoryName;
    }

    public LocaleString getCategoryUnit() {
        return categoryUnit;
    }

    public void setCategoryUnit(LocaleString categoryUnit) {
        this.categoryUnit = categoryUnit;
    }

    public LocaleString getValueName() {
        return valueName;
    }

    public void setValueName(LocaleString valueName) {
        this.valueName = valueName;
    }

    public LocaleString getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(LocaleString valueUnit) {
        this.valueUnit = valueUnit;
    }

    public MergeOtherInfo getMo() {
        return mo;
    }

    public void setMo(MergeOtherInfo mo) {
        this.mo = mo;
    }

    public boolean getAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public boolean getTo() {
        return to;
    }

    public void setTo(boolean to) {
        this.to = to;
    }

    public LocaleString getCn() {
        return cn;
    }

    public void setCn(LocaleString cn) {
        this.cn = cn;
    }

    public ChartNotesInfo getCr() {
        return cr;
    }

    public void setCr(ChartNotesInfo cr) {
        this.cr = cr;
    }

    public List<FieldInfo> getLegend() {
        return legend;
    }

    public void setLegend(List<FieldInfo> legend) {
        this.legend = legend;
    }

    public String getTableConfig() {
        // Kept as a raw String; this class neither parses nor checks its content.
        return tableConfig;
    }

    public void setTableConfig(String tableConfig) {
        this.tableConfig = tableConfig;
    }
}
