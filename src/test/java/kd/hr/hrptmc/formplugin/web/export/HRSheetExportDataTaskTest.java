/*
 * Plays the export scenario in examples/export.json through the host runner and reads back the
 * workbook each export writes. play reads the script, removes its step array and opens the
 * script's form. It then runs an inclusive range of steps: a step with an open key replaces the
 * view with a new form showing the given pkId, and any other step goes to Runner.step. After each
 * step play drains the host events into parsed JSON. of picks events by name, workbook opens the
 * file of the last tempFile event, and rows turns a sheet into pipe-joined cell texts so a whole
 * sheet compares as one list of strings.
 */
package kd.hr.hrptmc.formplugin.web.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * The Excel export of a previewed report (HRSheetExportDataTask through hrptmc_exportdataprogress),
 * each job played from examples/export.json and its workbook read back.
 */
class HRSheetExportDataTaskTest {

    /**
     * Filled by play with the script's step array, so the later steps can be read by index.
     */
    private JSONArray steps;

    /**
     * The form the next step runs in; play replaces it whenever a step opens a form, and a test
     * may keep stepping in it after play returns.
     */
    private HostView view;

    /** Starts the example and plays its steps from the first to the last given; returns the events. */
    private List<JSONObject> play(int from, int to) throws IOException {
        JSONObject script = Runner.read(Path.of("examples", "export.json"));
        // The steps are taken out before the script is opened, so Runner.open gets a script
        // without them and play alone decides which steps run.
        steps = (JSONArray) script.remove("steps");
        view = Runner.open(script);
        List<JSONObject> events = new ArrayList<>();
        // Both bounds are inclusive: play(0, 1) runs two steps and play(7, 7) runs one.
        for (int step = from; step <= to; step++) {
            JSONObject json = steps.getJSONObject(step);
            if (json.containsKey("open")) {
                // The new form gets empty params, is pointed at the record named by pkId and is
                // then opened; later steps run in it.
                view = new HostView(json.getString("open"), new JSONObject(), null);
                ((BaseShowParameter) view.getFormShowParameter()).setPkId(json.get("pkId"));
                view.open();
            } else {
                Runner.step(view, json);
            }
            // Events are collected after every step, so the list keeps them in step order.
            Host.drain().stream().map(JSON::parseObject).forEach(events::add);
        }
        return events;
    }

    /**
     * Keeps, in their original order, the events whose event field equals the given name; the
     * comparison starts from the name, so an event without that field is skipped.
     */
    private static List<JSONObject> of(List<JSONObject> events, String event) {
        return events.stream().filter(e -> event.equals(e.getString("event"))).collect(Collectors.toList());
    }

    /** The workbook the last export wrote to the temp folder. */
    private static XSSFWorkbook workbook(List<JSONObject> events) throws IOException, InvalidFormatException {
        // The last tempFile wins, so after play(0, 3), which exports twice, the second file is
        // read; with no tempFile event, get(-1) throws.
        List<JSONObject> files = of(events, "tempFile");
        return new XSSFWorkbook(new File(files.get(files.size() - 1).getString("path")));
    }

    private static String text(Cell cell) {
        // Numbers go through BigDecimal: stripTrailingZeros turns 8000.0 into 8E+3 and
        // toPlainString gives back 8000, so counts and sums read without a decimal point. Other
        // cells are read as strings, and an existing blank cell reads as empty text.
        return cell.getCellType() == CellType.NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString()
                : cell.getStringCellValue();
    }

    private static List<String> rows(Sheet sheet) {
        // The spliterators cover only rows and cells that exist in the sheet. An existing empty
        // cell therefore still leaves two bars side by side, as in Total||45500|7.
        return StreamSupport.stream(sheet.spliterator(), false).map(row -> StreamSupport.stream(row.spliterator(), false)
                .map(HRSheetExportDataTaskTest::text).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    @Test
    void aSummaryReportGivesItsMergedHeadGroupsSubtotalsTotalAndIndexFormats() throws Exception {
        List<JSONObject> events = play(0, 1);
        // the progress form shows the progress and the file's URL, then closes
        assertEquals(100, of(events, "value").get(0).getIntValue("value"));
        // The second value event holds the download URL; its file name starts with the report name
        // and a dash.
        assertTrue(of(events, "value").get(1).getString("value").contains("/Pay by department-"));
        assertEquals("hrptmc_exportdataprogress", of(events, "close").get(0).getString("formId"));
        try (XSSFWorkbook wb = workbook(events)) {
            XSSFSheet sheet = wb.getSheet("工作表1");
            // Two header rows come first: the group caption over both measures, then the measure
            // captions. Each department is closed by its subtotal, and the grand total is 21000 +
            // 24500 = 45500 over 3 + 4 = 7 rows.
            assertEquals(List.of("Department|Name|Pay|Pay", "Department|Name|Salary (sum)|Salary (count)",
                    "HR|Alice|8000|1", "HR|Bob|6000|1", "HR|Carol|7000|1", "HR|Subtotal|21000|3",
                    "Sales|Dave|9000|1", "Sales|Erin|5000|1", "Sales|Frank|4000|1", "Sales|Grace|6500|1", "Sales|Subtotal|24500|4",
                    "Total||45500|7"), rows(sheet));
            // Department and Name each span both header rows, while the Pay caption spans the two
            // measure columns on the first row only.
            assertEquals(List.of("A1:A2", "B1:B2", "C1:D1"), sheet.getMergedRegions().stream().map(r -> r.formatAsString()).collect(Collectors.toList()));
            // Row index 5 is the HR subtotal row (two headers plus three people come before it),
            // and its sum cell is filled yellow.
            assertEquals(IndexedColors.YELLOW.getIndex(), sheet.getRow(5).getCell(2).getCellStyle().getFillForegroundColor());
            // Alice's row shows the sum with two decimals and the count as a whole number, each
            // followed by a space.
            assertEquals("0.00_ ", sheet.getRow(2).getCell(2).getCellStyle().getDataFormatString());
            assertEquals("0_ ", sheet.getRow(2).getCell(3).getCellStyle().getDataFormatString());
        }
    }

    @Test
    void aDetailReportOfMoreThanOnePageGivesEveryRowInOrderInOneSheet() throws Exception {
        // Steps 4 to 6 export a detail report whose rows arrive over more than one page.
        try (XSSFWorkbook wb = workbook(play(4, 6))) {
            assertEquals(1, wb.getNumberOfSheets());
            List<String> rows = rows(wb.getSheetAt(0));
            // One header row plus 60 data rows. Row i must start with A01 to A60 in turn, so a
            // page that was repeated, dropped or out of order fails the loop.
            assertEquals(61, rows.size());
            assertEquals("A01|Worker 01|1", rows.get(1));
            assertEquals("A60|Worker 60|6", rows.get(60));
            for (int i = 1; i <= 60; i++) {
                assertTrue(rows.get(i).startsWith(String.format("A%02d|", i)));
            }
        }
    }

    @Test
    void aTreeReportGivesSizedLevelColumnsWithTheChildrenUnderTheirParents() throws Exception {
        try (XSSFWorkbook wb = workbook(play(7, 9))) {
            XSSFSheet sheet = wb.getSheetAt(0);
            // The level columns are captioned by level number before the field caption. The parent
            // Company row comes first, with the grand totals and an empty second level, and its
            // children follow it.
            assertEquals(List.of("1级Department|2级Department|Salary (sum)|Salary (count)", "Company||45500|7",
                    "Company|HR|21000|3", "Company|Sales|24500|4"), rows(sheet));
            // 14 bytes of caption give 14 * 320, "Salary (sum)" 12 * 320
            assertEquals(List.of(4480, 4480, 3840, 4480), List.of(sheet.getColumnWidth(0), sheet.getColumnWidth(1), sheet.getColumnWidth(2), sheet.getColumnWidth(3)));
        }
    }

    @Test
    void aFlatSheetWithATotalBeforeTheTreeSheetKeepsEachSheetsOwnMode() throws Exception {
        JSONObject script = Runner.read(Path.of("examples", "export.json"));
        // The third work sheet of the second data set supplies the tree row layout that the new
        // flat sheet copies.
        JSONObject tree = script.getJSONArray("data").getJSONObject(1).getJSONArray("hrptmc_workrpt").getJSONObject(2);
        // The new sheet, key 0, has no columns and uses the tree layout with tree replaced by
        // tile. JSON.toJSONString quotes and escapes the row text, so it stays a string value
        // inside the added record.
        script.getJSONArray("data").add(JSON.parseObject("{\"hrptmc_workrpt\": [{\"id\": 1105, \"rptmanage\": 1100, \"key\": \"0\", \"column\": \"[]\", \"row\": "
                + JSON.toJSONString(tree.getString("row").replace("\"tree\"", "\"tile\"")) + "}], "
                + "\"hrptmc_rptconfig\": [{\"id\": 1125, \"workrpt\": 1105, \"type\": \"0\", \"total\": true, \"totalname\": \"Total\"}]}"));
        // 1100 is the rptmanage of the added sheet, so the report opened here includes it.
        script.put("pkId", 1100);
        view = Runner.open(script);
        // Preview first, tick containsub in the preview form, then export from that form.
        for (String step : List.of("{\"op\": \"preview\"}", "{\"in\": \"hrptmc_report_preview\", \"set\": \"containsub\", \"value\": true}",
                "{\"in\": \"hrptmc_report_preview\", \"op\": \"hrptexport\"}")) {
            Runner.step(view, JSON.parseObject(step));
        }
        // The events are drained only once, after all three steps, since play is not used here.
        try (XSSFWorkbook wb = workbook(Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList()))) {
            // The flat sheet, first, keeps one Department column and ends with its Total row. The
            // tree sheet after it still has its level columns, so neither sheet takes on the
            // other's mode.
            assertEquals(List.of("Department|Salary (sum)|Salary (count)", "HR|21000|3", "Sales|24500|4", "Total|45500|7"), rows(wb.getSheetAt(0)));
            assertEquals(List.of("1级Department|2级Department|Salary (sum)|Salary (count)", "Company||45500|7",
                    "Company|HR|21000|3", "Company|Sales|24500|4"), rows(wb.getSheetAt(1)));
        }
    }

    @Test
    void aTreeReportWithTheSequenceShownKeepsTheNumbersBeforeTheLevelColumns() throws Exception {
        JSONObject script = Runner.read(Path.of("examples", "export.json"));
        // Turns showseq on only for the config whose id is 1120 and leaves every other config as
        // it was.
        script.getJSONArray("data").getJSONObject(1).getJSONArray("hrptmc_rptconfig").stream().map(JSONObject.class::cast)
                .filter(config -> config.getIntValue("id") == 1120).forEach(config -> config.put("showseq", true));
        script.put("pkId", 1100);
        view = Runner.open(script);
        for (String step : List.of("{\"op\": \"preview\"}", "{\"in\": \"hrptmc_report_preview\", \"op\": \"hrptexport\"}")) {
            Runner.step(view, JSON.parseObject(step));
        }
        try (XSSFWorkbook wb = workbook(Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList()))) {
            // The sequence column stands before the level columns and numbers the data rows from
            // 1, the parent row included.
            assertEquals(List.of("序号|1级Department|2级Department|Salary (sum)|Salary (count)", "1|Company||45500|7",
                    "2|Company|HR|21000|3", "3|Company|Sales|24500|4"), rows(wb.getSheetAt(0)));
        }
    }

    @Test
    void anEmptySheetIsRefusedUnderASingleAdminOrgFilter() throws Exception {
        play(7, 7);
        // Adds a sheet through the custom control's updateWorkRptInfo event before previewing.
        Runner.step(view, JSON.parseObject("{\"custom\": \"customcontrolap\", \"event\": \"updateWorkRptInfo\", \"args\": \"{\\\"type\\\": \\\"add\\\"}\"}"));
        Runner.step(view, JSON.parseObject("{\"op\": \"preview\"}"));
        // Drops the preview's events, so the message looked up next can only come from the export.
        Host.drain();
        Runner.step(view, JSON.parseObject("{\"in\": \"hrptmc_report_preview\", \"op\": \"hrptexport\"}"));
        // The first message event must be the refusal about the empty query columns.
        assertEquals("查询列不允许为空。", of(Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList()), "message").get(0).getString("message"));
    }

    @Test
    void aChartSheetGivesItsPictureSheet() throws Exception {
        // Steps 10 to 13 export a chart sheet: its data goes to the first sheet and its picture to
        // the second.
        try (XSSFWorkbook wb = workbook(play(10, 13))) {
            assertEquals(List.of("Department|Salary (sum)", "HR|21000", "Sales|24500"), rows(wb.getSheet("工作表1")));
            XSSFPicture picture = (XSSFPicture) wb.getSheet("工作表2").getDrawingPatriarch().getShapes().get(0);
            // The anchor is zero-based and runs from column 1, row 1 to column 19, row 28.
            assertEquals(List.of(1, 1, 19, 28), List.of((int) picture.getClientAnchor().getCol1(), picture.getClientAnchor().getRow1(),
                    (int) picture.getClientAnchor().getCol2(), picture.getClientAnchor().getRow2()));
        }
    }

    @Test
    void theFileIsNamedByTheCustomNameElseByReportTimeAndUserAndEachExportIsLogged() throws Exception {
        // Steps 0 to 3 export twice, first under the default name and then under a custom name.
        List<JSONObject> events = play(0, 3);
        List<String> files = of(events, "tempFile").stream().map(e -> Path.of(e.getString("path")).getFileName().toString()).collect(Collectors.toList());
        // The default name joins the report name, a 14-digit time and the user with dashes and
        // ends in .xlsx; the file name is also the assertion message.
        assertTrue(files.get(0).matches("Pay by department-\\d{14}-Admin\\.xlsx"), files.get(0));
        assertEquals("Pay 2024.xlsx", files.get(1));
        // With no filters the query returns every export log, one per export.
        List<DynamicObject> logs = Store.query("bos_exportlog", List.of());
        assertEquals(2, logs.size());
        assertTrue(logs.get(1).getString("downloadurl").contains("/Pay 2024.xlsx"));
        // exportstatus is read as text and complete as a number.
        assertEquals(List.of("1", 7), List.of(logs.get(1).getString("exportstatus"), logs.get(1).get("complete")));
    }

    @Test
    void aFailedExportIsLoggedAndItsErrorShown() throws Exception {
        // Runs up to the step before the chart data arrives, then drops those events so the error
        // found next belongs to this export.
        play(10, 12);
        Host.drain();
        // The genPic answer for key 1211 is plain text in place of image data, which makes the
        // export fail.
        Runner.step(view, JSON.parseObject("{\"in\": \"hrptmc_report_preview\", \"custom\": \"customcontrolap\", \"event\": \"genPic\", \"args\": \"{\\\"1211\\\": \\\"not an image\\\"}\"}"));
        List<JSONObject> events = Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList());
        assertEquals("导出失败，请查日志分析。", of(events, "error").get(0).getString("message"));
        DynamicObject log = Store.query("bos_exportlog", List.of()).get(0);
        // The log holds the same message as the error shown, and complete 0.
        assertEquals(List.of("导出失败，请查日志分析。", 0), List.of(log.getString("logs"), log.get("complete")));
    }
}
