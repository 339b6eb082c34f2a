/*
 * Streams a report grid (header tree plus body rows) into a sheet of an SXSSF workbook, possibly
 * over several calls that each add one page of rows. initIndex creates the sheet and resets the
 * cursors. On the first page (loopTimes 0), export builds the header rows from the ReportHeadInfo
 * column tree, writing unique field keys as placeholder text. It then writes body rows in flat or
 * tree layout, sets column widths, merges header cells with equal placeholders and finally swaps
 * placeholders for captions through keyCaptionMap. Later pages only append body rows. In flat
 * mode, equal string cells in consecutive rows can be merged per column; mergeInTheEnd closes the
 * runs still open. Cell styles are cached in textStyles under composed string keys.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportHeadUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * Holds mutable per-export cursors (colIndex, rowIndex, cellIndex, headColIndex, dataSeq) and
 * merge state across calls, so one instance serves one workbook export, driven in order:
 * initIndex, the setters, export for each page, then mergeInTheEnd.
 */
@ExcludeFromJacocoGeneratedReport
public class HRGridExcelExporter implements IHRExporter {
    private static final Log log = LogFactory.getLog(HRGridExcelExporter.class);
    /**
     * Alignment key used when a cell has no column alignment. It is not a HorizontalAlignment
     * constant, so getAlignment falls into its catch and returns GENERAL for it.
     */
    private static final String CELLSTYLE_ALIGN_DEFAULT = "default";

    /**
     * 匹配整数或小数
     */
    private static final Pattern digestPat = Pattern.compile("^(-?\\d+)(\\.\\d+)?$");
    /**
     * The xlsx row limit; getRow refuses any row index at or above it.
     */
    private static final int MAX_ROW_INDEX = 1048576;
    /**
     * Key of the boolean looked up in the application parameter map by needMergeSameCell.
     */
    private static final String NEED_MERGE_SAME_CELL = "needmergesamecell";
    /**
     * 序号默认头名称
     */
    private String seqHeadName = ResManager.loadKDString("序号", "HRGridExcelExporter_21", "hrmp-hrptmc-formplugin", new Object[0]);

    /**
     * Appended after the level number in captions of tree level columns, giving captions built as
     * number, levelTree, then column name.
     */
    private final String levelTree = ResManager.loadKDString("级", "HRGridExcelExporter_01", "hrmp-hrptmc-formplugin", new Object[0]);

    /**
     * Replaceable through setWb; every style, font and sheet lookup goes through this field.
     */
    private SXSSFWorkbook wb;

    /**
     * Zero marks the first page. The header is built and finalized only on that call.
     */
    private int loopTimes;

    /**
     * Row offset, set by the caller, that is added after the header rows to find where this page's
     * body starts.
     */
    private int size;

    /**
     * Count of leading tree level columns; null means tree rows get no level columns.
     */
    private Integer summaryLevel;

    private boolean isTreeShow;

    /**
     * 是否显示序号
     */
    private boolean showSeq;

    private ReportManageConfigInfo reportManageConfigInfo;

    /**
     * Maps column code (or alias) to an Excel number format. The map is supplied by the caller,
     * and buildDataFormat writes the derived pattern back into it under the column alias.
     */
    private Map<String,String> allIndexField;

    /**
     * Caches the decimal count per column alias, so the first non-empty value of a column decides
     * its format for the rest of the export.
     */
    private final Map<String, Integer> digestLengthMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * When set, consecutive equal cells are never merged, during the pages or at the end.
     */
    private boolean isTotal;

    /**
     * 数据行序号
     */
    private int dataSeq = 1;

    /**
     * Column cursor used only by the width pass, advanced once per seq, level and leaf column.
     */
    private int headColIndex;

    /**
     * 单元格索引
     */
    private int cellIndex;

    /**
     * Next header column. After the header is built, it equals the total column count (seq, level
     * and leaf columns), which bounds the header merge and rename passes.
     */
    private int colIndex;

    /**
     * 行索引
     */
    private int rowIndex;

    /**
     * One entry per header depth, with index equal to sheet row index, since the header starts at
     * row 0.
     */
    private List<SXSSFRow> headRows;

    /**
     * Placeholder key to display caption. Kept across sheets because initIndex does not clear it.
     */
    private Map<String, String> keyCaptionMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Style cache. Equal keys return the same XSSFCellStyle object, so cells built with the same
     * key share one workbook style.
     */
    private Map<String, XSSFCellStyle> textStyles = Maps.newHashMapWithExpectedSize(16);

    /**
     * Custom body cell styles, keyed by the row's _getK value for the column joined by "_" to the
     * cell's flag element.
     */
    private Map<String, ReportStyleInfo> cellStyleMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 是否合并相同单元格
     */
    private boolean mergeSameCell;

    /**
     * 单元格合并列序号
     */
    private final List<ColumnCellMergeIndex> mergeCellIndexList = Lists.newArrayListWithExpectedSize(10);
    /**
     * 上一行是否小计
     */
    private boolean lastRowSubTotalMark = false;

    /**
     * 上一行
     */
    private SXSSFRow lastRow = null;

    public HRGridExcelExporter(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    /**
     * Must run before export for each sheet. It resets the header and body cursors and the merge
     * state, but not dataSeq, keyCaptionMap or the style caches.
     */
    @Override
    public void initIndex(String sheetName) {
        this.colIndex = 0;
        this.rowIndex = 0;
        this.cellIndex = 0;
        this.headColIndex = 0;
        this.headRows = new ArrayList();
        wb.createSheet(sheetName);
        mergeCellIndexList.clear();
        lastRowSubTotalMark = false;
        lastRow = null;
    }

    /**
     * Always returns null. With null data or an empty header list nothing is written and no flush
     * happens.
     */
    @Override
    public String export(ReportHeadInfo reportHeadInfo, List<ReportBodyRowInfo> data, String sheetName) throws IOException {
        if (data == null) {
            return null;
        }
        if (reportHeadInfo == null || CollectionUtils.isEmpty(reportHeadInfo.getHf())) {
            return null;
        }
        //获取sheet
        SXSSFSheet sheet = this.wb.getSheet(sheetName);
        //如果是第一页导出，生成表头
        if (this.getLoopTimes() == 0) {
            // The header has to exist first, because the body start row below depends on how many
            // header rows it produced.
            this.createTreeHeadColumn(this.wb, sheet, reportHeadInfo, 0);
        }
        // Example: a two-level header and a page size offset of 500 start this page's body at row
        // 502.
        this.rowIndex = this.headRows.size() + this.getSize();

        // Tree layout starts at depth 0 with no ancestor values; the flat layout writes rows in
        // list order.
        if (this.isTreeShow) {
            Map<Integer, Object[]> treeData = Maps.newHashMapWithExpectedSize(16);
            this.createTreeBodyColumn(this.wb, sheet, reportHeadInfo.getHf(), data, 0, treeData);
        } else {
            this.createBodyColumn(this.wb, sheet, reportHeadInfo.getHf(), data);
        }
        // Merging compares the unique placeholder keys, so it must run before renameTableHeadCells
        // replaces them with captions, which may repeat. Both passes read header rows through
        // sheet.getRow, so they come before flushRows.
        if (this.getLoopTimes() == 0) {
            this.adjustTreeColumnWidth(sheet, reportHeadInfo.getHf());
            this.mergeTableHead(sheet);
            this.renameTableHeadCells(sheet);
        }

        // Moves the rows held in memory to the streamed sheet data. They cannot be read back
        // through getRow afterwards, so each later page only appends.
        sheet.flushRows();
        return null;
    }

    /**
     * 创建表头（支持树形结构）
     */
    private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, ReportHeadInfo reportHeadInfo, int rowIndex) {
        List<ReportHeadRowInfo> hf = reportHeadInfo.getHf();
        if (CollectionUtils.isEmpty(hf)) {
            return;
        }
        this.cellStyleMap = reportHeadInfo._getStyleMap();
        createTreeHeadColumn(wb, sheet, hf, reportHeadInfo.getHs(), rowIndex);
    }

    /**
     * Depth-first header writer. Each call writes one header row (rowIndex is the depth) and
     * recurses one row lower for children. Each leaf advances colIndex by one. A leaf's cell is
     * copied into all deeper header rows, and setTempCell fills gaps with the value to the left or
     * above. The result is a rectangular grid in which a spanning column repeats one placeholder,
     * which mergeTableHead then merges.
     */
    private void createTreeHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> columns, ReportStyleInfo hs, int rowIndex) {
        for (ReportHeadRowInfo col : columns) {
            SXSSFRow row;
            // The first visit to a depth creates its header row; later siblings at that depth
            // reuse it.
            if (rowIndex >= this.headRows.size()) {
                row = this.getRow(sheet, rowIndex);
                this.headRows.add(row);
            } else {
                row = this.headRows.get(rowIndex);
            }

            // The seq header cell is written once, before the first column, because colIndex is 0
            // only there. Its key maps to itself so renaming keeps the caption.
            if (this.showSeq && this.colIndex == 0) {   // 创建表头序号列
                SXSSFCell cell = row.createCell(this.colIndex);
                this.keyCaptionMap.put(this.seqHeadName, this.seqHeadName);
                cell.setCellValue(new XSSFRichTextString(this.seqHeadName));
                cell.setCellType(CellType.STRING);
                cell.setCellStyle(this.getHeadColumnStyle(wb, hs, col.getAlign()));
                ++this.colIndex;
            }

            // Placeholder key made from alias and name; leaves must stay unique across the header
            // or unrelated columns would be merged.
            String fieldKey = col.getCodeAlias() + col.getName();

            // Group columns also carry their start column, e.g. a group named "G" starting at
            // column 3 gets alias+"G"+"3", so groups with the same name in different places stay
            // apart.
            if (col.getHasChildren()) {
                fieldKey = fieldKey + this.colIndex;
            }

            // Tree mode repeats the current column into summaryLevel level columns after the seq
            // column. Each pass prefixes the level to the key. With alias "a", name "N" and
            // summaryLevel 2, a leaf yields keys "0aN" then "10aN", with captions
            // 1+levelTree+"N" and 2+levelTree+"N".
            int seqColumns = this.showSeq ? 1 : 0;
            if (this.isTreeShow && this.summaryLevel != null && summaryLevel > 0 && summaryLevel + seqColumns > this.colIndex) {

                while (summaryLevel + seqColumns > this.colIndex) {
                    fieldKey = (this.colIndex - seqColumns) + fieldKey;
                    // Fills empty cells left of this column in the current row, and at this column
                    // in the rows above, before writing the new cell.
                    this.setTempCell(sheet, rowIndex);
                    SXSSFCell cell = row.createCell(this.colIndex);
                    this.keyCaptionMap.put(fieldKey, col.getName() == null ? "" : this.colIndex - seqColumns + 1 + levelTree + col.getName());
                    cell.setCellValue(new XSSFRichTextString(fieldKey));
                    cell.setCellType(CellType.STRING);
                    cell.setCellStyle(this.getHeadColumnStyle(wb, hs, col.getAlign()));
                    if (this.isHasChildren(col)) {
                        List<ReportHeadRowInfo> children = col.getChildren();
                        this.createTreeHeadColumn(wb, sheet, children, hs, rowIndex + 1);
                    } else {
                        // A leaf spans every remaining header row: its cell is copied down so
                        // vertical merging sees equal placeholders.
                        for (int r = rowIndex; r < this.headRows.size() - 1; ++r) {
                            row = this.headRows.get(r + 1);
                            this.copyCell(sheet.getRow(r).getCell(this.colIndex), row.createCell(this.colIndex));
                        }
                        ++this.colIndex;
                    }
                }

            } else {
                this.setTempCell(sheet, rowIndex);
                SXSSFCell cell = row.createCell(this.colIndex);
                this.keyCaptionMap.put(fieldKey, col.getName() == null ? "" : col.getName());
                cell.setCellValue(new XSSFRichTextString(fieldKey));
                cell.setCellType(CellType.STRING);
                cell.setCellStyle(this.getHeadColumnStyle(wb, hs, col.getAlign()));
                if (this.isHasChildren(col)) {
                    List<ReportHeadRowInfo> children = col.getChildren();
                    this.createTreeHeadColumn(wb, sheet, children, hs, rowIndex + 1);
                } else {
                    for (int r = rowIndex; r < this.headRows.size() - 1; ++r) {
                        row = this.headRows.get(r + 1);
                        this.copyCell(sheet.getRow(r).getCell(this.colIndex), row.createCell(this.colIndex));
                    }
                    ++this.colIndex;
                }
            }

        }
    }

    /**
     * The flag and a non-empty child list are both required; a flagged column with no children is
     * written as a leaf.
     */
    private boolean isHasChildren(ReportHeadRowInfo col) {
        return col.getHasChildren() && col.getChildren() != null && col.getChildren().size() > 0;
    }

    /**
     * Writes rows depth-first: each row is followed by its children through setTreeRowData. Rows
     * with an empty nr list are skipped and use no sheet row. Returns the next free row index.
     */
    protected int createTreeBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols, List<ReportBodyRowInfo> data, int cellIndexStart, Map<Integer, Object[]> treeData) {
        SXSSFRow row = null;
        for (ReportBodyRowInfo rowData : data) {
            if (CollectionUtils.isEmpty(rowData.getNr())) {
                continue;
            }
            row = this.getRow(sheet, this.rowIndex++);
            this.cellIndex = 0;
            this.setTreeRowData(wb, sheet, row, rowData, cols, cellIndexStart, treeData);
        }
        return this.rowIndex;
    }

    /**
     * cellIndex starts after the level columns. Cells 0 to summaryLevel (shifted by one when seq
     * is shown) receive the ancestor values stored in treeData, one per depth. The row's own
     * columns follow, its first column going into the existing cell at cellIndexStart, its depth
     * column.
     */
    protected void setTreeRowData(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFRow row, ReportBodyRowInfo rowData, List<ReportHeadRowInfo> columns,
                                  int cellIndexStart, Map<Integer, Object[]> treeData) {
        this.cellIndex = this.summaryLevel != null ? this.summaryLevel + this.cellIndex : this.cellIndex;
        if (CollectionUtils.isEmpty(rowData.getNr())) {
            return;
        }
        // A row counts as subtotal when any cell info has "s" in element [1]; subtotal rows get
        // the yellow style and no sequence number.
        Boolean subTotalMark = rowData.getNr().stream().anyMatch(cellInfo -> "s".equals(cellInfo[1]));

        if (this.summaryLevel != null) {
            int j = 0;
            for (int i = 0; i <= this.summaryLevel; i++) {
                if (this.showSeq && i == 0) {
                    SXSSFCell cell = row.createCell(i);
                    this.setSeqCellValueAndStyle(wb, cell, subTotalMark);
                    this.cellIndex++;
                    j = 1;
                }
                SXSSFCell cell = row.createCell(i + j);
                Object[] info = treeData.get(i);
                // A missing or blank ancestor entry leaves the level cell empty.
                cell.setCellValue(info == null || !StringUtils.isNotBlank(info[0]) ? null : info[0].toString());
                this.setCellStyle(cell, rowData, info, CELLSTYLE_ALIGN_DEFAULT, subTotalMark, null);
            }
        }
        this.setRowDataCol(wb, row, rowData, columns, subTotalMark, cellIndexStart);


        // Element [4] of the first cell info holds the child rows. Children receive a copy of
        // treeData plus this row's first cell at its depth, so sibling subtrees never see each
        // other's entries. Example: under a parent whose first value is "Dept A" at depth 0, every
        // child shows "Dept A" in level column 0.
        Object childrenList = rowData.getNr().get(0)[4];
        if (childrenList instanceof List) {
            List<ReportBodyRowInfo> childrenData = (List) childrenList;
            Map<Integer, Object[]> childrenTreeData = Maps.newHashMapWithExpectedSize(16);
            childrenTreeData.putAll(treeData);
            Object[] parentCellInfo = rowData.getNr().get(0);
            childrenTreeData.put(cellIndexStart, parentCellInfo);
            cellIndexStart++;
            this.createTreeBodyColumn(wb, sheet, columns, childrenData, cellIndexStart, childrenTreeData);
        }

    }

    /**
     * The first leaf column is written into the cell at cellIndexStart. Further leaves are
     * appended at cellIndex, and group columns recurse through setRowData.
     */
    protected void setRowDataCol(SXSSFWorkbook wb, SXSSFRow row, ReportBodyRowInfo rowData, List<ReportHeadRowInfo> columns, Boolean subTotalMark, int cellIndexStart) {
        List<String> numberAliasList = ReportHeadUtils.getNumberAliasList(columns);
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ReportHeadRowInfo col = columns.get(i);

            if (this.isHasChildren(col)) {
                this.setRowData(wb, row, rowData, col.getChildren(), subTotalMark,numberAliasList);
            } else {
                SXSSFCell cell;
                if (i == 0) {
                    cell = row.getCell(this.showSeq ? cellIndexStart + 1 : cellIndexStart);
                } else {
                    cell = row.createCell(this.cellIndex);
                    ++this.cellIndex;
                }

                this.setCellValueAndStyle(wb, cell, col, rowData, subTotalMark,numberAliasList);
            }
        }
    }

    /**
     * Flat layout. The merge setting is read once per page. After each row, its cells are compared
     * with the previous row, including the last row of the previous page, since lastRow survives
     * between calls.
     */
    protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<ReportHeadRowInfo> cols, List<ReportBodyRowInfo> data) {
        boolean needMergeSameCell = this.needMergeSameCell();
        List<String> numberAliasList = ReportHeadUtils.getNumberAliasList(cols);
        for (ReportBodyRowInfo rowData : data) {
            SXSSFRow row = this.getRow(sheet, this.rowIndex++);
            // An empty nr list gives false here, so such a row is written as a normal data row.
            Boolean subTotalMark = rowData.getNr().stream().anyMatch(cellInfo -> "s".equals(cellInfo[1]));
            this.cellIndex = 0;
            this.setRowData(wb, row, rowData, cols, subTotalMark,numberAliasList);
            if (needMergeSameCell && !isTotal) {
                this.mergeSameCell(sheet, row, lastRow, lastRowSubTotalMark);
            }
            lastRow = row;
            lastRowSubTotalMark = subTotalMark;
        }
        return this.rowIndex;
    }

    /**
     * Keeps one open run per column and extends it while string or blank cells repeat the previous
     * row's value. A column extends its run only while the column to its left has not started a
     * new run at this row, so runs nest inside the runs on their left. Example: column 0 values
     * "A","A","B" on rows 5 to 7 close a 5–6 run at row 7, and column 1 then closes its run at row
     * 7 even if its value repeats. Numeric cells neither extend nor close a run.
     */
    private void mergeSameCell(SXSSFSheet sheet, SXSSFRow row, SXSSFRow lastRow, boolean lastRowSubTotalMark) {
        int currentRowNum = row.getRowNum();
        if (lastRow != null) {
            int lastRowNum = lastRow.getRowNum();
            int lastRowEndCellNum = lastRow.getLastCellNum();
            int endCellNum = row.getLastCellNum();
            int endIndex = Math.min(endCellNum, lastRowEndCellNum);
            for (int columnIndex = 0; columnIndex < endIndex; columnIndex++) {
                SXSSFCell lastRowCell = lastRow.getCell(columnIndex);
                SXSSFCell currentRowCell = row.getCell(columnIndex);
                CellType lastRowCellType = lastRowCell.getCellType();
                CellType currentRowCellType = currentRowCell.getCellType();

                // Entries are created lazily in column order, so the list index matches the
                // column. A new run starts at the previous row, the first row it could span.
                if (columnIndex == mergeCellIndexList.size()) {    // 首次创造单元格合并索引对象
                    if (columnIndex == 0 && showSeq) {
                        mergeCellIndexList.add(new ColumnCellMergeIndex(lastRowNum, lastRowNum, columnIndex, true));
                    } else {
                        mergeCellIndexList.add(new ColumnCellMergeIndex(lastRowNum, lastRowNum, columnIndex, false));
                    }
                }
                ColumnCellMergeIndex columnCellMergeIndex = mergeCellIndexList.get(columnIndex);

                if ((lastRowCellType == CellType.BLANK || lastRowCellType == CellType.STRING) && (currentRowCellType == CellType.BLANK || currentRowCellType == CellType.STRING)) {
                    if (columnIndex != 0) {
                        ColumnCellMergeIndex lastColumnIndex = mergeCellIndexList.get(columnIndex - 1);
                        // When the left column's run starts at the current row, this column must
                        // restart too, regardless of its value.
                        if (!lastColumnIndex.isSeqColumn() && lastColumnIndex.getStartMergeRowIndex() >= currentRowNum) {    // 上一列存在且不是序号列,并且合并的行索引范围已经变化
                            mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                            columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                            columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                        } else {
                            String lastRowCellValue = lastRowCell.getStringCellValue();
                            String rowCellValue = currentRowCell.getStringCellValue();
                            if (rowCellValue != null && rowCellValue.equals(lastRowCellValue)) {
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            } else {
                                mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                                columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                                columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                            }
                        }
                    } else if (!showSeq) {//只有不显示序号列的时候，首列才需要合并单元格
                        String lastRowCellValue = lastRowCell.getStringCellValue();
                        String rowCellValue = currentRowCell.getStringCellValue();
                        if (rowCellValue != null && rowCellValue.equals(lastRowCellValue)) {
                            columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                        } else {
                            mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                            columnCellMergeIndex.setStartMergeRowIndex(currentRowNum);
                            columnCellMergeIndex.setEndMergeRowIndex(currentRowNum);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the finished run as a merged region. Runs that isMergeOneCell reports as single are
     * skipped. When the previous row was a subtotal, the run ends one row earlier so the subtotal
     * keeps its own cell; the check is repeated because shortening can leave a single row. The
     * vertical centering goes on the first cell's style, which may be a cached style shared with
     * other cells.
     */
    private void mergeCell(SXSSFSheet sheet, boolean lastRowSubTotalMark, ColumnCellMergeIndex columnCellMergeIndex) {
        // 执行上一次的单元格合并操作
        if (!columnCellMergeIndex.isMergeOneCell()) {
            if (lastRowSubTotalMark) { //如果上一行是小计，该行不参与合并
                columnCellMergeIndex.setEndMergeRowIndex(columnCellMergeIndex.getEndMergeRowIndex() - 1);
            }
            if (!columnCellMergeIndex.isMergeOneCell()) {
                sheet.addMergedRegion(new CellRangeAddress(columnCellMergeIndex.getStartMergeRowIndex(), columnCellMergeIndex.getEndMergeRowIndex(), columnCellMergeIndex.getMergeColumnIndex(), columnCellMergeIndex.getMergeColumnIndex()));
                SXSSFRow mergeRow = sheet.getRow(columnCellMergeIndex.getStartMergeRowIndex());
                if (mergeRow != null) {
                    SXSSFCell firstCell = mergeRow.getCell(columnCellMergeIndex.getMergeColumnIndex());
                    //通过首个单元格设置合并后的单元格的对齐方式
                    CellStyle cellStyle = firstCell.getCellStyle();
                    if (cellStyle != null) {
                        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                    }

                }
            }
        }
    }

    /**
     * Walks the column tree in the same depth-first leaf order as the header, so each body cell
     * lands under its header column. The seq cell is inserted when the row is still at column 0.
     */
    protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, ReportBodyRowInfo rowData, List<ReportHeadRowInfo> columns, Boolean subTotalMark,List<String> numberAliasList) {
        for (ReportHeadRowInfo column : columns) {
            ReportHeadRowInfo col = column;
            if (this.isHasChildren(col)) {
                this.setRowData(wb, row, rowData, col.getChildren(), subTotalMark,numberAliasList);
                continue;
            }
            SXSSFCell cell;
            if (this.showSeq && this.cellIndex == 0) {
                cell = row.createCell(this.cellIndex);
                this.setSeqCellValueAndStyle(wb, cell, subTotalMark);
                ++this.cellIndex;
            }
            cell = row.createCell(this.cellIndex);
            this.setCellValueAndStyle(wb, cell, col, rowData, subTotalMark,numberAliasList);
            ++this.cellIndex;
        }
    }

    /**
     * Example: data, subtotal and data rows get 1, blank and 2, and dataSeq then holds 3.
     */
    protected void setSeqCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, Boolean subTotalMark) {
        if (cell == null) {
            return;
        }
        if (!subTotalMark) {
            cell.setCellValue(this.dataSeq);
            ++this.dataSeq;
        }
        cell.setCellStyle(subTotalMark ? this.getSubTotalStyle(wb, CELLSTYLE_ALIGN_DEFAULT, null) : this.getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT, null));
    }

    /**
     * Looks up the cell info by the column alias's position in numberAliasList. An alias that is
     * absent or past the end of nr is logged, and an empty five-slot array is used instead, giving
     * a blank cell. Values with a derived decimal count are written as doubles with the column's
     * number format; all others are written as text.
     */
    protected void setCellValueAndStyle(SXSSFWorkbook wb, SXSSFCell cell, ReportHeadRowInfo col, ReportBodyRowInfo rowData, Boolean subTotalMark,List<String> numberAliasList) {
        if (cell == null) {
            return;
        }

        // col.getCodeAlias() 获取的是编码别名
        int index = numberAliasList.indexOf(col.getCodeAlias());
        Object[] cellInfo;
        if (index != -1 && index < rowData.getNr().size()) {
            cellInfo = rowData.getNr().get(index);
        } else {
            log.error("numberAliasList:{}", numberAliasList);
            log.error("numberAliasList.size:{}", numberAliasList.size());
            log.error("index:{}", index);
            log.error("col.getCodeAlias():{}", col.getCodeAlias());
            cellInfo = new Object[5];
        }
        Object value = cellInfo[0];
        Integer digestLength = this.buildDataFormat(col, value);
        this.setCellStyle(cell, rowData, cellInfo, col, subTotalMark, digestLength);
        if (null == digestLength) {
            cell.setCellValue(StringUtils.isBlank(value) ? null : value.toString());
        } else {
            // Example: "12.50" in an indicator column gives the format "0.00_ " and the double
            // 12.5, which Excel shows as 12.50.
            cell.getCellStyle().setDataFormat(wb.createDataFormat().getFormat(this.allIndexField.get(col.getCodeAlias())));
            // value is non-empty here, since buildDataFormat returns null for empty values.
            double cellValue = Double.parseDouble(value.toString());
            cell.setCellValue(cellValue);
        }
    }

    /**
     * 绘制图片
     *
     * @param sheetName
     * @param base64Image
     * @throws IOException
     */
    @Override
    public void drawPic(String sheetName, String base64Image, int col, int width, int colEnd, int widthEnd) throws IOException {
        // An empty image string adds nothing and leaves the sheet unflushed.
        if (HRStringUtils.isEmpty(base64Image)) {
            return;
        }
        SXSSFSheet sheet = this.wb.getSheet(sheetName);
        this.drawPic(wb, sheet, base64Image, col, width, colEnd, widthEnd);
        sheet.flushRows();
    }

    /**
     * 绘制图片
     */
    private void drawPic(SXSSFWorkbook wb, SXSSFSheet sheet, String base64Image, int col, int width, int colEnd,
                         int widthEnd) {
        // In POI's createAnchor, the last four arguments are start column, start row, end column
        // and end row, so width and widthEnd act as row positions with zero offsets.
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        byte[] imageBytes = Base64.getDecoder().decode(base64Image);
        ClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, col, width, colEnd, widthEnd);
        drawing.createPicture(anchor, wb.addPicture(imageBytes, 5));
    }

    /**
     * @param col
     * @param value 它对应的值
     * @return Integer
     * @Description 指标字段double类型格式化
     * format: 0.000_
     */
    private Integer buildDataFormat(ReportHeadRowInfo col, Object value) {
        Integer digestLength = null;
        if (!ObjectUtils.isEmpty(value)) {
            // "--" is left as text and is not cached, so a later numeric value of the column can
            // still set the format.
            if ("--".equalsIgnoreCase(value.toString().trim())) { // 为 -- 的值不进行格式化
                return digestLength;
            }
            if (allIndexField.containsKey(col.getCode()) || allIndexField.containsKey(col.getCodeAlias())) {
                if (digestLengthMap.containsKey(col.getCodeAlias())) {
                    return digestPat.matcher(value.toString()).find() ? digestLengthMap.get(col.getCodeAlias()) : null;
                }
                if (digestPat.matcher(value.toString()).find()) {
                    StringBuilder dateFormat = new StringBuilder("0");
                    String[] num = value.toString().split("\\.");
                    if (num.length == 2) {
                        dateFormat.append(".");
                        for (int i = 0; i < num[1].length(); i++) {
                            dateFormat.append("0");
                        }
                        digestLength = num[1].length();
                    } else {
                        digestLength = 0;
                    }
                    dateFormat.append("_ ");
                    allIndexField.put(col.getCodeAlias(), dateFormat.toString());
                    digestLengthMap.put(col.getCodeAlias(), digestLength);
                } else {
                    digestLengthMap.put(col.getCodeAlias(), digestLength);
                }
            }
        }
        return digestLength;
    }

    /**
     * Used for tree level cells. Only align, subTotalMark and digestLength affect the chosen
     * style.
     */
    private void setCellStyle(SXSSFCell cell, ReportBodyRowInfo rowData, Object[] bodyCellInfo, String align, Boolean subTotalMark, Integer digestLength) {

            cell.setCellStyle(subTotalMark ? this.getSubTotalStyle(this.wb, align, digestLength) : this.getTextStyle(this.wb, align, digestLength));

    }

    /**
     * A custom style applies only when the cell has a non-blank flag in element [1] and
     * cellStyleMap holds the row's _getK value for the column key joined by "_" to that flag.
     * Subtotal rows always use the subtotal style.
     */
    private void setCellStyle(SXSSFCell cell, ReportBodyRowInfo rowData, Object[] bodyCellInfo, ReportHeadRowInfo col, Boolean subTotalMark, Integer digestLength) {

        if (bodyCellInfo == null ||
                !StringUtils.isNotBlank(bodyCellInfo[1]) ||
                !cellStyleMap.containsKey(rowData._getK().get(col.getKey()) + "_" + bodyCellInfo[1])) {
            cell.setCellStyle(subTotalMark ? this.getSubTotalStyle(this.wb, col.getAlign(), digestLength) : this.getTextStyle(this.wb, col.getAlign(), digestLength));
        } else {

            cell.setCellStyle(subTotalMark ? this.getSubTotalStyle(this.wb, col.getAlign(), digestLength) : this.getCustomTextStyle(this.wb, cellStyleMap.get(rowData._getK().get(col.getKey()) + "_" + bodyCellInfo[1]), col.getAlign(), digestLength));
        }
    }

    /**
     * Shared base of every style: thin borders on all sides and wrapped text.
     */
    private static void setCommonStyle(CellStyle cellStyle) {
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        cellStyle.setWrapText(true);
    }


    /**
     * @param digestLength 小数位数
     */
    private CellStyle getCustomTextStyle(SXSSFWorkbook wb, ReportStyleInfo styleInfo, String align, Integer digestLength) {
        StringBuilder style = new StringBuilder("TEXT_");
        style.append(align);
        style.append(digestLength);
        if (styleInfo != null) {
            if (StringUtils.isNotBlank(styleInfo.getBg())) {
                style.append(styleInfo.getBg());
            }
            if (StringUtils.isNotBlank(styleInfo.getC())) {
                style.append(styleInfo.getC());
            }
            if (StringUtils.isNotBlank(styleInfo.getFs())) {
                style.append(styleInfo.getFs());
            }
            if (StringUtils.isNotBlank(styleInfo.getFw())) {
                style.append(styleInfo.getFw());
            }
        }
        XSSFCellStyle cs = this.textStyles.get(style.toString());
        if (cs == null) {
            cs = (XSSFCellStyle) wb.createCellStyle();
            setCommonStyle(cs);
            if (null == digestLength) {
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));
            }
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cs.setAlignment(this.getAlignment(align));
            setCustomStyle(styleInfo, cs);
            this.textStyles.put(style.toString(), cs);
        }
        return cs;
    }


    /**
     * 小计行样式
     *
     * @param digestLength 小数位数
     */
    private CellStyle getSubTotalStyle(SXSSFWorkbook wb, String align, Integer digestLength) {
        // Yellow solid fill marks subtotal rows; the key is "SUBTOTAL_" plus align plus decimal
        // count, e.g. "SUBTOTAL_right2".
        if (StringUtils.isBlank(align)) {
            align = CELLSTYLE_ALIGN_DEFAULT;
        }
        String style = "SUBTOTAL_" + align + digestLength;
        XSSFCellStyle cs = this.textStyles.get(style);
        if (cs == null) {
            cs = (XSSFCellStyle) wb.createCellStyle();
            setCommonStyle(cs);
            cs.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            if (null == digestLength) {
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));
            }
            cs.setAlignment(this.getAlignment(align));
            this.textStyles.put(style, cs);
        }
        return cs;
    }

    /**
     * 获取文本样式
     */
    private CellStyle getTextStyle(SXSSFWorkbook wb, String align, Integer digestLength) {
        // Plain body cell style with no fill; blank alignment becomes the default key, e.g.
        // "TEXT_default" plus "null" for text cells.
        if (StringUtils.isBlank(align)) {
            align = CELLSTYLE_ALIGN_DEFAULT;
        }
        String style = "TEXT_" + align + digestLength;
        XSSFCellStyle cs = this.textStyles.get(style);
        if (cs == null) {
            cs = (XSSFCellStyle) wb.createCellStyle();
            setCommonStyle(cs);
            if (null == digestLength) {
                cs.setDataFormat(wb.createDataFormat().getFormat("@"));
            }
            cs.setAlignment(this.getAlignment(align));
            this.textStyles.put(style, cs);
        }
        return cs;
    }

    /**
     * Blank gives LEFT, "center" gives CENTER, and a name that is not a HorizontalAlignment
     * constant (such as "default") throws inside valueOf and gives GENERAL.
     */
    private HorizontalAlignment getAlignment(String align) {
        if (StringUtils.isBlank(align)) {
            return HorizontalAlignment.LEFT;
        }
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable e) {
            return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * 把上方的单元格数据填充至该列中
     */
    private void setTempCell(SXSSFSheet sheet, int rowIndex) {
        // Makes a new header cell's row and column contiguous. Empty cells to its left in the
        // current row copy the row above, and empty cells above it in this column copy their left
        // neighbor, so parent headers stretch over their children.
        SXSSFRow row = sheet.getRow(rowIndex);
        this.setTempCell(sheet, row, rowIndex, this.colIndex - 1);
        for (int i = 0; i < rowIndex; ++i) {
            SXSSFRow r = this.headRows.get(i);
            SXSSFCell cell = r.getCell(this.colIndex);
            if (cell != null) {
                continue;
            }
            this.copyCell(r.getCell(this.colIndex - 1), r.createCell(this.colIndex));
        }
    }

    /**
     * 递归
     *
     * @param row      行
     * @param colIndex 列
     */
    private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex) {
        // Walks left from colIndex and stops at the first existing cell. Header row 0 is never
        // filled, and each copied cell takes the value of the cell directly above it.
        if (rowIndex == 0 || colIndex < 0) {
            return;
        }
        SXSSFCell cell = row.getCell(colIndex);
        if (cell == null && colIndex >= 0) {
            this.copyCell(sheet.getRow(rowIndex - 1).getCell(colIndex), row.createCell(colIndex));
            if (colIndex > 0) {
                this.setTempCell(sheet, row, rowIndex, colIndex - 1);
            }
        }
    }

    /**
     * Reads the source as a string, so it expects string or blank header cells; value, type and
     * style are all copied.
     */
    private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
        newCell.setCellValue(cell.getStringCellValue());
        newCell.setCellType(cell.getCellType());
        newCell.setCellStyle(cell.getCellStyle());
    }

    /**
     * Header style, cached under "HEAD_TEXT_" plus align plus the non-blank parts of hs. The grey
     * fill stays only when hs is null, because setCustomStyle replaces the fill with the custom
     * background or white.
     */
    private CellStyle getHeadColumnStyle(SXSSFWorkbook wb, ReportStyleInfo hs, String align) {
        StringBuilder style = new StringBuilder("HEAD_TEXT_");
        style.append(align);
        if (hs != null) {
            if (StringUtils.isNotBlank(hs.getBg())) {
                style.append(hs.getBg());
            }
            if (StringUtils.isNotBlank(hs.getC())) {
                style.append(hs.getC());
            }
            if (StringUtils.isNotBlank(hs.getFs())) {
                style.append(hs.getFs());
            }
            if (StringUtils.isNotBlank(hs.getFw())) {
                style.append(hs.getFw());
            }
        }
        XSSFCellStyle headColumnStyle = this.textStyles.get(style.toString());
        if (headColumnStyle == null) {
            headColumnStyle = (XSSFCellStyle) wb.createCellStyle();
            setCommonStyle(headColumnStyle);
            headColumnStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
            headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headColumnStyle.setAlignment(this.getAlignment(align));
            headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            headColumnStyle.setHidden(false);
            setCustomStyle(hs, headColumnStyle);
            this.textStyles.put(style.toString(), headColumnStyle);
        }
        return headColumnStyle;
    }

    /**
     * 自定义单元格样式
     *
     * @param hs 自定义样式信息，可为NULL
     * @param cs 单元格样式
     */
    private void setCustomStyle(ReportStyleInfo hs, XSSFCellStyle cs) {
        if (hs != null && cs != null) {
            if (StringUtils.isNotEmpty(hs.getBg())) {
                // 填充自定义背景色
                cs.setFillForegroundColor(transferColumnColor(hs.getBg()));
            } else {
                cs.setFillForegroundColor(IndexedColors.WHITE1.getIndex());
            }

            XSSFFont font = (XSSFFont) wb.createFont();
            if (StringUtils.isNotEmpty(hs.getC())) {
                //填充自定义字体颜色
                font.setColor(transferColumnColor(hs.getC()));
            }

            if (StringUtils.isNotEmpty(hs.getFs()) && "italic".equalsIgnoreCase(hs.getFs())) {
                font.setItalic(true);
            }

            if (StringUtils.isNotEmpty(hs.getFw()) && "bold".equalsIgnoreCase(hs.getFw())) {
                font.setBold(true);
            }
            // 从字体库中选择宋体字体
            font.setFontName(ResManager.loadKDString("宋体", "HRGridExcelExporter_23", "hrmp-hrptmc-formplugin", new Object[0]));
            cs.setFont(font);
            cs.setWrapText(true);
        }
    }

    /**
     * rgba(251,254,254,1) 转换颜色
     */
    private XSSFColor transferColumnColor(String color) {
        if (StringUtils.isBlank(color)) {
            return null;
        }

        String[] rgba = color.substring(color.indexOf("(") + 1, color.indexOf(")")).split(",");
        return new XSSFColor(new Color(Integer.parseInt(rgba[0].trim()),
                Integer.parseInt(rgba[1].trim()),
                Integer.parseInt(rgba[2].trim()),
                Math.round(Float.parseFloat(rgba[3].trim()))),
                new DefaultIndexedColorMap()
        );
    }

    /**
     * Walks top-level columns in header order: the seq column and the level columns are sized
     * once, the level columns in place of the first column as in the header, then each column's
     * leaves in depth-first order, so headColIndex tracks the header's column positions.
     */
    private void adjustTreeColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {

        for (int i = 0; i < cols.size(); i++) {
            ReportHeadRowInfo col = cols.get(i);
            if (i == 0 && this.showSeq) {     // 序号单独处理
                this.setColumnWidth(sheet, this.headColIndex, this.seqHeadName, col.getExcelWidth());
                ++this.headColIndex;
            }
            if (i == 0 && this.summaryLevel != null && summaryLevel > 0) {
                String levelKey = col.getCodeAlias() + col.getName();
                for (int j = 0; j < summaryLevel; j++) {
                    levelKey = j + levelKey;
                    this.setColumnWidth(sheet, this.headColIndex, this.keyCaptionMap.get(levelKey), col.getExcelWidth());
                    ++this.headColIndex;
                }
                continue;
            }
            this.setColumnWith(sheet, col);
        }
    }

    /**
     * Groups recurse into their children; only leaves take a width and advance headColIndex.
     */
    private void setColumnWith(SXSSFSheet sheet, ReportHeadRowInfo col) {
        if (this.isHasChildren(col)) {
            this.adjustColumnWidth(sheet, col.getChildren());
        } else {
            this.setColumnWidth(sheet, this.headColIndex, col.getName(), col.getExcelWidth());
            ++this.headColIndex;
        }
    }

    private void adjustColumnWidth(SXSSFSheet sheet, List<ReportHeadRowInfo> cols) {
        for (ReportHeadRowInfo col : cols) {
            this.setColumnWith(sheet, col);
        }
    }

    /**
     * excel sheet页column width max is 255*256
     */
    private void setColumnWidth(SXSSFSheet sheet, int index, String colHeadName, int width) {
        if (colHeadName == null) {
            return;
        }
        int w = width != 0 ? (width - 30) / 7 : colHeadName.getBytes().length;
        if (w * 2 * 160 > 65280) {
            sheet.setColumnWidth(index, 6000);
        } else if (w < 5) {
            sheet.setColumnWidth(index, 1280);
        } else {
            sheet.setColumnWidth(index, w * 2 * 160);
        }

    }

    /**
     * Scans the placeholder grid left to right and top to bottom. Row 0 merges equal horizontal
     * neighbors. Lower rows merge horizontally only where the cells above are equal and merged, so
     * a split above is never bridged. Each start cell then extends downward over equal unmerged
     * values. Example: row 0 "g3","g3","x" and row 1 "a","b","x" merge columns 0–1 in row 0 and
     * column 2 over both rows.
     */
    private void mergeTableHead(SXSSFSheet sheet) {
        HRMergeExcelCell[][] cells = this.getTableHeadCells(sheet);
        int rowCount = cells.length;
        if (rowCount == 0) {
            throw new KDException(BosErrorCode.reportHeadEmpty);
        }
        int colCount = cells[0].length;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                int col = j + 1;
                int row = i + 1;
                HRMergeExcelCell firstCell = cells[i][j];
                firstCell.setMerged(true);

                boolean colMerge = false;
                for (; col < colCount; col++) {
                    HRMergeExcelCell colCell = cells[i][col];

                    if (colCell.isMerged() || !firstCell.getValue().equals(colCell.getValue())) {
                        break;
                    }

                    if (i == 0) {
                        colCell.setMerged(true);
                        colMerge = true;
                    }

                    if (i > 0 &&
                            cells[i - 1][j].getValue().equals(cells[i - 1][col].getValue()) &&
                            cells[i - 1][j].isMerged() && cells[i - 1][col].isMerged()) {
                        colCell.setMerged(true);
                        colMerge = true;
                    }
                }

                boolean rowMerge = false;
                for (; row < rowCount; row++) {
                    HRMergeExcelCell rowCell = cells[row][j];
                    if (rowCell.isMerged() || !firstCell.getValue().equals(rowCell.getValue())) {
                        break;
                    }
                    rowCell.setMerged(true);
                    rowMerge = true;
                }

                if (colMerge || rowMerge) {
                    CellRangeAddress rang = new CellRangeAddress(i, row - 1, j, col - 1);
                    sheet.addMergedRegion(rang);
                }
            }
        }
    }

    /**
     * Assumes the header begins at sheet row 0 and that every header cell up to colIndex exists in
     * memory.
     */
    private HRMergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
        int headRowSize = this.headRows.size();
        HRMergeExcelCell[][] cells = new HRMergeExcelCell[headRowSize][this.colIndex];
        SXSSFRow row;
        for (int i = 0; i < headRowSize; ++i) {
            row = sheet.getRow(i);
            for (int j = 0; j < this.colIndex; ++j) {
                cells[i][j] = new HRMergeExcelCell(row.getCell(j).getStringCellValue());
            }
        }
        return cells;
    }

    /**
     * Replaces each placeholder with its caption; a placeholder with no entry in keyCaptionMap
     * gets a null value.
     */
    private void renameTableHeadCells(SXSSFSheet sheet) {
        int headRowSize = this.headRows.size();
        SXSSFRow row;
        for (int i = 0; i < headRowSize; ++i) {
            row = sheet.getRow(i);
            for (int j = 0; j < this.colIndex; ++j) {
                row.getCell(j).setCellValue(this.keyCaptionMap.get(row.getCell(j).getStringCellValue()));
            }
        }
    }

    /**
     * Returns the existing row when present, so header and tree writers can revisit a row without
     * replacing it.
     */
    private SXSSFRow getRow(SXSSFSheet sheet, int r) {
        if (r >= MAX_ROW_INDEX) {
            throw new KDBizException(
                    String.format(
                            Locale.ROOT,
                            ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。", "HRGridExcelExporter_0", "hrmp-hrptmc-formplugin", new Object[0])
                           , MAX_ROW_INDEX));
        }
        SXSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    @Override
    public SXSSFWorkbook getWb() {
        return this.wb;
    }

    @Override
    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    public int getLoopTimes() {
        return this.loopTimes;
    }

    @Override
    public void setLoopTimes(int loopTimes) {
        this.loopTimes = loopTimes;
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    @Override
    public void isTreeShow(boolean isTreeShow) {
        this.isTreeShow = isTreeShow;
    }

    @Override
    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    @Override
    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    @Override
    public void setTotal(boolean total) {
        this.isTotal = total;
    }

    @Override
    public void setDataSeq(int dataSeq) {
        this.dataSeq = dataSeq;
    }

    /**
     * Decimal counts cached for the previous map no longer apply, so they are cleared along with
     * the swap.
     */
    @Override
    public void setAllIndexField(Map<String,String> allIndexField) {
        this.allIndexField = allIndexField;
        this.digestLengthMap.clear();
    }

    @Override
    public void isMergeSameCell(boolean isMergeSameCell) {
        this.mergeSameCell = isMergeSameCell;
    }

    @Override
    public void mergeInTheEnd(String sheetName) {
        if (this.needMergeSameCell() && !isTotal && !isTreeShow && !mergeCellIndexList.isEmpty()) {    // 判断是否需要合并相同单元格,汇总行不合并,树形报表不合并
            SXSSFSheet sheet = this.wb.getSheet(sheetName);
            if (sheet != null) {         // 执行最后一组单元格合并（由于没有后续的值与之比对，需要在最后手动合并）
                for (ColumnCellMergeIndex columnCellMergeIndex : mergeCellIndexList) {
                    this.mergeCell(sheet, lastRowSubTotalMark, columnCellMergeIndex);
                }
            }
        }
    }

    /**
     * Requires both the application parameter and this exporter's own flag. A missing parameter
     * value means no merging. A zero organization in the request context falls back to the HR root
     * organization.
     */
    private boolean needMergeSameCell() {
        // 从应用的系统参数中获取是否合并相同单元格
        long orgId = RequestContext.get().getOrgId() == 0L ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        AppParam appParam = new AppParam("2VKJ94YEM7AU", orgId);
        Map<String, Object> parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        Boolean isNeedMergeSameCell = (Boolean) parameter.get(NEED_MERGE_SAME_CELL);
        if (isNeedMergeSameCell == null) {
            return false;
        }
        return isNeedMergeSameCell && this.mergeSameCell;
    }

}
