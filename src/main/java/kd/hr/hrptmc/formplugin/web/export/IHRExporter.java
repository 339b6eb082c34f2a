/*
 * The contract for an exporter that writes report sheets into a streaming POI workbook, which is
 * exposed through getWb and setWb so it can be shared. The setters carry options for paging (loop
 * times and size), summary level, tree display, sequence numbers, totals, the data sequence, index
 * fields and same-cell merging. export writes a head and a list of body rows to a named sheet.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 报表导出器：把一个工作表的表头与数据分页写入共用的工作簿
 */
public interface IHRExporter {

    void initIndex(String sheetName);

    String export(ReportHeadInfo reportHeadInfo, List<ReportBodyRowInfo> data, String sheetName) throws IOException;

    void drawPic(String sheetName, String base64Image, int col, int width, int colEnd, int widthEnd) throws IOException;

    SXSSFWorkbook getWb();

    void setWb(SXSSFWorkbook wb);

    void setLoopTimes(int loopTimes);

    void setSize(int size);

    void setSummaryLevel(Integer summaryLevel);

    void isTreeShow(boolean isTreeShow);

    void setShowSeq(boolean showSeq);

    void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo);

    void setTotal(boolean total);

    void setDataSeq(int dataSeq);

    void setAllIndexField(Map<String, String> allIndexField);

    void isMergeSameCell(boolean isMergeSameCell);

    void mergeInTheEnd(String sheetName);
}
