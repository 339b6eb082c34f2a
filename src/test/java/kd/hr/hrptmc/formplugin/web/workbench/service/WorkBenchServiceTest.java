/*
 * Tests WorkBenchService against the workbench example data, reseeded before each test with user 1
 * as the current user. query builds a request for report 500 with 50 rows from the start and three
 * fields: the department, the salary sum and the salary count alias. rows runs getReportInfo and
 * joins each row's cell values with colons, and errorCode captures the code of the KDBizException
 * a call must throw. The tests cover the sheet config and its errors, filters, top N, the
 * thousand-row limit, the group count, card references, a user's data rule and a second sheet.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;

/**
 * The workbench's calls on the README's workbench example: a report (500) with one sheet (510) of salary sum and count
 * by department over seven employees, and a card that uses the sheet.
 */
class WorkBenchServiceTest {

    @BeforeEach
    void seed() throws Exception {
        Store.clear();
        Store.seed(JSON.parseObject(Files.readString(Path.of("examples/workbench-data.json"))));
        // User 1 matches the user of the data rule seeded in aDataRuleOfTheUserNarrowsTheRows.
        RequestContext.get().setCurrUserId(1L);
    }

    static WorkBenchQueryInfo query() {
        WorkBenchQueryInfo query = new WorkBenchQueryInfo();
        query.setRptManageId(500L);
        query.setStart(0);
        query.setLimit(50);
        query.setFieldNumbers(List.of("emp.dept.name", "emp.salary", "emp.salary\u03b41"));
        return query;
    }

    /** Each data row as "department:sum:count". */
    static List<String> rows(WorkBenchQueryInfo query) {
        return new WorkBenchService().getReportInfo(query).getData().stream()
                .map(row -> row.stream().map(cell -> String.valueOf(cell[0])).collect(Collectors.joining(":")))
                .collect(Collectors.toList());
    }

    static String errorCode(Runnable call) {
        // Fails the test unless the call throws KDBizException.
        return assertThrows(KDBizException.class, call::run).getErrorCode().getCode();
    }

    @Test
    void configOfTheSheetOrErrorsForAMissingReportOrSheet() {
        // Sheet id 0 is accepted here, while 999 gives error 002 and report 999 gives 001.
        WorkBenchConfigInfo config = new WorkBenchService().getWorkBenchConfigInfo(500L, 0L);
        assertEquals("Salary by department", config.getName().getLocaleValue());
        assertEquals("0", config.getReportType());
        assertEquals(List.of("emp.dept.name"), config.getDimensionList().stream().map(d -> d.getDimKey()).collect(Collectors.toList()));
        assertEquals("basedata", config.getDimensionList().get(0).getDimFieldType());
        assertEquals(List.of("emp.salary", "emp.salary\u03b41"), config.getIndexList().stream().map(i -> i.getIndexKey()).collect(Collectors.toList()));
        assertEquals("emp.hiredate", config.getFilter().get(0).getFilterKey());
        assertEquals("date", config.getFilter().get(0).getFilterType());
        assertEquals("001", errorCode(() -> new WorkBenchService().getWorkBenchConfigInfo(999L, 0L)));
        assertEquals("002", errorCode(() -> new WorkBenchService().getWorkBenchConfigInfo(500L, 999L)));
    }

    @Test
    void dataByDepartmentFilteredCutToTopNOrRefusedOverAThousand() {
        // HR has 8000+6000+7000=21000 over 3 people, and Sales has 9000+5000+4000+6500=24500 over
        // 4.
        assertEquals(List.of("HR:21000:3", "Sales:24500:4"), rows(query()));

        WorkBenchQueryInfo hired = query();
        hired.setFilters(new ArrayList<>(List.of(new QFilter("emp.hiredate", ">=", "2020-01-01"))));
        // Hiring on or after 2020-01-01 leaves 2 HR people at 13000 and 3 Sales people at 15500.
        assertEquals(List.of("HR:13000:2", "Sales:15500:3"), rows(hired));

        WorkBenchQueryInfo top = query();
        WorkBenchTopNInfo topN = new WorkBenchTopNInfo();
        topN.setEnabled(true);
        topN.setField("emp.salary");
        topN.setOrder("desc");
        topN.setCount(1);
        top.setTopN(topN);
        // Top 1 by salary sum, descending, keeps Sales because 24500 is more than 21000.
        assertEquals(List.of("Sales:24500:4"), rows(top));
        // a top-N field that is not requested still orders the rows
        top.setFieldNumbers(List.of("emp.dept.name", "emp.salary\u03b41"));
        assertEquals(List.of("Sales:4"), rows(top));

        WorkBenchQueryInfo big = query();
        big.setLimit(2000);
        // A limit of 2000 is refused with error 004; the call runs inside errorCode so the throw
        // is caught there.
        assertEquals("004", errorCode(() -> rows(big)));
    }

    @Test
    void countIsTheNumberOfGroups() {
        // The count is 2 for the two departments, not the seven employees.
        assertEquals(2L, new WorkBenchService().getReportCount(query()));
    }

    @Test
    void referencesOfACardToTheSheetOrAField() {
        // The card uses sheet 510 but not 511; emp.salary is referenced and emp.name is not, and
        // the hire-date filter counts for deleteFilter.
        assertTrue(WorkBenchService.checkWorkBenchReference(500L, 510L));
        assertFalse(WorkBenchService.checkWorkBenchReference(500L, 511L));
        assertTrue(WorkBenchService.checkWorkBenchReference(500L, 510L, "emp.salary", "deleteField"));
        assertFalse(WorkBenchService.checkWorkBenchReference(500L, 510L, "emp.name", "deleteField"));
        assertTrue(WorkBenchService.checkWorkBenchReference(500L, 510L, "emp.hiredate", "deleteFilter"));
        assertTrue(WorkBenchService.checkWorkBenchReference4Offline(500L, 510L));
        assertFalse(WorkBenchService.checkWorkBenchReference4Offline(501L, 0L));
    }

    @Test
    void aDataRuleOfTheUserNarrowsTheRows() {
        // The serialized QFilter has its quotes escaped so it fits inside a JSON string; salary
        // above 6000 leaves HR 8000+7000=15000 over 2 and Sales 9000+6500=15500 over 2.
        Store.seed(JSON.parseObject("{\"hrcs_datarule\": [{\"id\": 1, \"user\": 1, \"app\": \"hrbm\", \"entitynumber\": \"emp_salary_rpt\","
                + "\"filter\": \"" + new QFilter("emp.salary", ">", 6000).toSerializedString().replace("\"", "\\\"") + "\"}]}"));
        WorkBenchQueryInfo query = query();
        // The rule applies because its app matches the request's permission app id.
        query.setPermAppId("hrbm");
        assertEquals(List.of("HR:15000:2", "Sales:15500:2"), rows(query));
    }

    @Test
    void aQueryOnTheSecondSheetIsComputedWithThatSheetsSettings() {
        // The number fills every name slot (%1$s), %2$s is the type and %3$s the value type; the
        // row gets emp.name as type 1 and emp.salary as type 2.
        String field = "{\"groupName\": {\"number\": \"%1$s\", \"numberAlias\": \"%1$s\", \"fieldPath\": \"%1$s\", \"fieldSrc\": \"0\", "
                + "\"type\": \"%2$s\", \"valueType\": \"%3$s\", \"name\": {\"zh_CN\": \"%1$s\"}, \"displayName\": {\"zh_CN\": \"%1$s\"}}}";
        String row = "[" + String.format(field, "emp.name", "1", "string") + ", " + String.format(field, "emp.salary", "2", "bigdecimal") + "]";
        // Seeds sheet 511 on report 500 with no columns and the row above, passed as a
        // JSON-encoded string, plus a config of type 1 for it.
        Store.seed(JSON.parseObject("{\"hrptmc_workrpt\": [{\"id\": 511, \"rptmanage\": 500, \"key\": \"2\", \"column\": \"[]\", \"row\": "
                + JSON.toJSONString(row) + "}], \"hrptmc_rptconfig\": [{\"id\": 521, \"workrpt\": 511, \"type\": \"1\"}]}"));
        WorkBenchQueryInfo detail = query();
        detail.setWorkRptId(511L);
        detail.setFieldNumbers(List.of("emp.name", "emp.salary"));
        WorkBenchTopNInfo topN = new WorkBenchTopNInfo();
        topN.setEnabled(true);
        topN.setField("emp.salary");
        topN.setOrder("desc");
        topN.setCount(3);
        detail.setTopN(topN);
        // Top 3 salaries, descending, are 9000, 8000 and 7000, one row per person.
        assertEquals(List.of("Dave:9000", "Alice:8000", "Carol:7000"), rows(detail));
        // the caller's own sort orders rows of equal salary only
        detail.setSortFields(List.of(new WorkBenchSortInfo("emp.name", "asc")));
        // The three top salaries all differ, so sorting by name leaves the order as it was.
        assertEquals(List.of("Dave:9000", "Alice:8000", "Carol:7000"), rows(detail));
    }
}
