/*
 * Runs ReportQueryUtil's table queries against a store that is cleared and seeded before every
 * test from the workbench example and report-query-data.json. param builds report 600, 800, 900 or
 * 950's manage config for user 1 and turns it into query params with start, limit and a page id.
 * body flattens the rows into strings that tests compare whole. The tests cover subtotals and the
 * total row, paging, a tree row and its children, and a subtotal carried across pages. They also
 * cover column fields, pivot indexes, a transposed row and a date field with a time zone.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Store;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;

/**
 * The table queries of the designer and the preview over the workbench example's employees, with the reports of
 * report-query-data.json: subtotals by department (600), a paged detail (800), an org tree (900) and departments as
 * columns (950).
 */
class ReportQueryUtilTest {

    @BeforeEach
    void seed() throws Exception {
        // Clearing first keeps rows seeded inside one test, such as the pivot or time-zone
        // settings, out of the next.
        Store.clear();
        Store.seed(JSON.parseObject(Files.readString(Path.of("examples/workbench-data.json"))));
        Store.seed(JSON.parseObject(Files.readString(Path.of("src/test/resources/report-query-data.json"))));
    }

    static ReportQueryParamInfo param(long rptManageId, int start, int limit) {
        // The config is generated fresh on each call, so a test that changes it must build its
        // own, as the paging test does.
        ReportManageConfigInfo config = ReportManageUtil.genRptMngCfgInfo(rptManageId, 1L);
        return ReportQueryUtil.getReportQueryParamInfo(config, start, limit, "page" + rptManageId);
    }

    /** Each body row as its cells' values, a style flag after a slash. */
    static List<String> body(List<ReportBodyRowInfo> body) {
        // cell[0] is the value and cell[1] the flag; {"8000", null} gives "8000" and {"21000",
        // "s"} gives "21000/s". A null value prints as "null", and the cells are joined with "|".
        return body.stream().map(row -> row.getNr().stream().map(cell -> cell[0] + (cell[1] == null ? "" : "/" + cell[1]))
                .collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    static List<String> names(List<ReportHeadRowInfo> heads) {
        return heads.stream().map(ReportHeadRowInfo::getName).collect(Collectors.toList());
    }

    @Test
    void summaryWithSubtotalsAndTheTotalRow() {
        // Seven employees in two departments give 3 HR rows plus a subtotal and 4 Sales rows plus
        // a subtotal, 9 body rows in all.
        ReportInfo info = ReportQueryUtil.getReportInfo(param(600L, 0, 50));
        assertEquals(List.of("Department", "Name", "Salary"), names(info.getHead().getHf()));
        // The HR subtotal is 8000+6000+7000=21000 and the Sales subtotal is
        // 9000+5000+4000+6500=24500.
        assertEquals(List.of("HR|Alice|8000", "HR|Bob|6000", "HR|Carol|7000", "HR/s|Subtotal/s|21000/s",
                "Sales|Dave|9000", "Sales|Erin|5000", "Sales|Frank|4000", "Sales|Grace|6500", "Sales/s|Subtotal/s|24500/s"), body(info.getBody()));
        assertEquals("11", info.getBody().get(0).getNr().get(0)[2]);

        ReportInfo total = ReportQueryUtil.getReportTotalRows(param(600L, 0, 50));
        // The total row sums both subtotals, 21000+24500=45500, with null dimension cells; the
        // total counts the 7 detail rows, not the subtotal rows.
        assertEquals(List.of("null/t|null/t|45500/t"), body(total.getTotalRow()));
        assertEquals(7L, total.getTotal());
    }

    @Test
    void detailPaged() {
        // Start 3 and limit 3 give the fourth to sixth employees.
        ReportInfo info = ReportQueryUtil.getReportInfo(param(800L, 3, 3));
        assertEquals(List.of("Name", "Department", "Hire date", "Salary"), names(info.getHead().getHf()));
        assertEquals(List.of("Dave", "Erin", "Frank"), info.getBody().stream().map(row -> row.getNr().get(0)[0]).collect(Collectors.toList()));
        assertEquals("9000", info.getBody().get(0).getNr().get(3)[0]);
        // The total does not depend on the page asked for and stays at 7.
        assertEquals(7L, ReportQueryUtil.getReportTotal(param(800L, 0, 3)));
    }

    @Test
    void treeRowAndItsChildren() {
        ReportInfo info = ReportQueryUtil.getReportInfo(param(900L, 0, 50));
        // A single root row sums both departments, and slot 4 of its first cell already holds the
        // shown child rows.
        assertEquals(List.of("Company|45500"), body(info.getBody()));
        List<ReportBodyRowInfo> shown = (List<ReportBodyRowInfo>) info.getBody().get(0).getNr().get(0)[4];
        assertEquals(List.of("HR|21000", "Sales|24500"), body(shown));

        // The children fetched for key "0" match the rows held in the root's cell.
        List<ReportBodyRowInfo> children = ReportQueryUtil.getReportTreeChildrenInfo(param(900L, 0, 50), "0");
        assertEquals(List.of("HR|21000", "Sales|24500"), body(children));
        assertEquals("12", children.get(1).getNr().get(0)[2]);
    }

    @Test
    void aSubtotalOverTwoPagesCarriesItsSumToTheNextPage() {
        ReportManageConfigInfo config = ReportManageUtil.genRptMngCfgInfo(600L, 1L);
        // With paging on and 5 per page, page one holds five employees plus the HR subtotal, 6
        // rows, so subtotal rows do not use up the limit.
        config.getReportConfig().setPage(true);
        config.getReportConfig().setCurrentPage(1);
        ReportInfo first = ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(config, 0, 5, "paged"));
        assertTrue(first.getHasNextPage());
        assertEquals(List.of("HR|Alice|8000", "HR|Bob|6000", "HR|Carol|7000", "HR/s|Subtotal/s|21000/s", "Sales|Dave|9000",
                "Sales|Erin|5000"), body(first.getBody()));
        config.getReportConfig().setCurrentPage(2);
        ReportInfo second = ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(config, 5, 5, "paged"));
        assertFalse(second.getHasNextPage());
        // The Sales subtotal on page two is 24500, including the 9000 and 5000 rows shown on page
        // one.
        assertEquals(List.of("Sales|Frank|4000", "Sales|Grace|6500", "Sales/s|Subtotal/s|24500/s"), body(second.getBody()));
    }

    @Test
    void columnFieldValuesHeadTheirIndexes() {
        ReportInfo info = ReportQueryUtil.getReportInfo(param(950L, 0, 50));
        List<ReportHeadRowInfo> heads = info.getHead().getHf();
        assertEquals(List.of("HR", "Sales"), names(heads));
        assertEquals("Sales\u03b2emp.salary", heads.get(1).getChildren().get(0).getCodeAlias());
        assertEquals(List.of("21000|24500"), body(info.getBody()));
    }

    @Test
    void pivotIndexesTakeTheIndexOfTheirDimensionValue() {
        // Seeds pivot settings on the analyse object used by report 980, giving one head per pivot
        // value, named value-index.
        Store.seed(JSON.parseObject("{\"hrptmc_analyseobject\": [{\"id\": 1, \"number\": \"employee_anobj\", \"objecttype\": \"entity\","
                + "\"pivotdim\": \"emp.dept.name\", \"pivotdimval\": \"HR,Sales\", \"pivotindex\": \"emp.salary\"}]}"));
        ReportInfo info = ReportQueryUtil.getReportInfo(param(980L, 0, 50));
        assertEquals(List.of("HR-Salary", "Sales-Salary"), names(info.getHead().getHf()));
        assertEquals(List.of("21000|24500"), body(info.getBody()));
    }

    @Test
    void aTransposedRowGivesAColumnPerValueOverItsIndexes() {
        ReportInfo info = ReportQueryUtil.getReportInfo(param(1000L, 0, 50));
        List<ReportHeadRowInfo> heads = info.getHead().getHf();
        assertEquals(List.of("HR", "Sales"), names(heads));
        assertEquals("Salary", heads.get(0).getChildren().get(0).getName());
        assertEquals("emp.dept.name\u03b3Sales\u03b2emp.salary", heads.get(1).getChildren().get(0).getCodeAlias());
        assertEquals(List.of("21000|24500"), body(info.getBody()));
    }

    @Test
    void aDateFieldWithATimeZoneShowsTheClockOfThatZone() {
        TimeZone defaultZone = TimeZone.getDefault();
        // Fixing the default zone to UTC makes the returned Date compare the same on any machine;
        // finally restores it for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The hire-date field gets a GMT+09:00 time zone with trans type 1, and the first
            // row's date is expected nine hours past midnight UTC.
            Store.seed(JSON.parseObject("{\"hrptmc_anobjqueryfield\": [{\"id\": 206, \"anobj\": 1, \"fieldalias\": \"emp.hiredate\","
                    + "\"fieldpath\": \"emp.hiredate\", \"fieldname\": \"Hire date\", \"valuetype\": \"datetime\", \"entitynumber\": \"demo_employee\","
                    + "\"timezoneinfo\": \"{\\\"timeZone\\\": \\\"GMT+09:00\\\", \\\"timeZoneTransType\\\": 1}\"}]}"));
            ReportInfo info = ReportQueryUtil.getReportInfo(param(800L, 0, 1));
            assertEquals(Instant.parse("2019-03-01T09:00:00Z"), ((Date) info.getBody().get(0).getNr().get(2)[0]).toInstant());
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }
}
