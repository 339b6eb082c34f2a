/*
 * Tests RepCalculateService against analysis object 1, seeded from examples/anobj-employee.json,
 * with the HR department as id 11 and Sales as id 12. Each test starts from a cleared and freshly
 * seeded Store, builds a ReportCalculateInfo from dimension and index fields through small
 * helpers, and reads the DataSet back as a list of rows. The cases cover grouping with each
 * aggregate, formula fields, sorting and paging with counts, the total row, where and join
 * filters, pivoting on a column field and filtering by admin org.
 */
package kd.hr.hrptmc.business.repcalculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;

/**
 * The calculation engine over the README's example analysis object: seven employees in HR and Sales.
 */
class RepCalculateServiceTest {

    @BeforeEach
    void seed() throws Exception {
        // Clearing first keeps rows seeded by one test, such as the education data, out of the
        // next.
        Store.clear();
        Store.seed(JSON.parseObject(Files.readString(Path.of("examples/anobj-employee.json"))));
    }

    /**
     * A department-name dimension. With the base data number set, the result also carries the
     * department id, as the first test's column list shows.
     */
    private static LatitudeField dept() {
        LatitudeField field = new LatitudeField();
        field.setFieldAlias("emp.dept.name");
        field.setUniqueKey("emp.dept.name");
        field.setPropFullPath("emp.dept.name");
        field.setBaseDataNumber("hrptmc_adminorghr");
        return field;
    }

    /**
     * A salary index under the given aggregate. The unique key salary_<function> becomes the
     * result column name, so several functions on one field stay apart.
     */
    private static EntityPrimitiveIndexField salary(String function) {
        EntityPrimitiveIndexField field = new EntityPrimitiveIndexField();
        field.setFieldAlias("emp.salary");
        field.setUniqueKey("salary_" + function);
        field.setPropFullPath("emp.salary");
        field.setFieldType("bigdecimal");
        field.setCalcFunction(function);
        return field;
    }

    /**
     * Row fields keep the order passed, which is also the order of the result columns.
     */
    private static ReportCalculateInfo info(ReportField... rows) {
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setAnObjRelId(1L);
        info.setRowFieldList(new ArrayList<>(List.of(rows)));
        return info;
    }

    /**
     * Collects a DataSet into a list in its iteration order.
     */
    private static List<Row> rows(DataSet dataSet) {
        List<Row> rows = new ArrayList<>();
        dataSet.forEach(rows::add);
        return rows;
    }

    private static void assertDecimal(String expected, Object actual) {
        // compareTo ignores scale, so both 7000 and 7000.00 match "7000".
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), () -> expected + " != " + actual);
    }

    @Test
    void groupsByDimensionAndAggregatesEachFunction() {
        DataSet dataSet = new RepCalculateService(info(dept(), salary("sum"), salary("count"), salary("avg"), salary("max"),
                salary("min"), salary("deCount"))).calculate(0, 10);
        // The dimension adds its name and then its id, and each index follows under its unique key
        // in the order given.
        assertEquals(List.of("emp.dept.name", "emp.dept.id", "salary_sum", "salary_count", "salary_avg", "salary_max", "salary_min",
                "salary_deCount"), List.of(dataSet.getRowMeta().getFieldNames()));
        List<Row> rows = rows(dataSet);
        assertEquals(2, rows.size());
        Row hr = rows.get(0);
        assertEquals("HR", hr.get("emp.dept.name"));
        assertEquals(11L, hr.get("emp.dept.id"));
        // HR has salaries 6000, 7000 and 8000, so the sum is 21000, the average is 21000 / 3 =
        // 7000 and the distinct count is 3.
        assertDecimal("21000", hr.get("salary_sum"));
        assertEquals(3L, hr.get("salary_count"));
        assertDecimal("7000", hr.get("salary_avg"));
        // Max and min come back as integers, counts as longs, and sum and avg as decimals.
        assertEquals(8000, hr.get("salary_max"));
        assertEquals(6000, hr.get("salary_min"));
        assertEquals(3L, hr.get("salary_deCount"));
        // Sales sums to 24500 over the other four employees.
        assertDecimal("24500", rows.get(1).get("salary_sum"));
    }

    @Test
    void calculatedFieldsAggregatePerRowOrComputeOnGroupValues() {
        // yearly is computed per row, each salary times 12, and then summed.
        AggregateIndexField yearly = new AggregateIndexField();
        yearly.setFieldAlias("yearly");
        yearly.setCalcFormulaInfo("$emp.salary$ * 12");
        yearly.setCalcFunction("sum");
        EntityPrimitiveIndexField pay = salary("sum");
        // These are marked as depended-on fields, yet they still appear in the result, as the
        // count check below shows.
        pay.setDependField(true);
        EntityPrimitiveIndexField count = salary("count");
        // The count is aliased so the formula can refer to it as headcount.
        count.setFieldAlias("headcount");
        count.setDependField(true);
        NonAggregateIndexField average = new NonAggregateIndexField();
        average.setFieldAlias("average");
        average.setCalcFormulaInfo("$yearly$ / $headcount$ / 12");
        // average is computed on the group values of yearly and headcount, not row by row.
        average.setDependentFieldSet(Set.of("yearly", "headcount"));
        List<Row> rows = rows(new RepCalculateService(info(pay, count, dept(), yearly, average)).calculate(-1, -1));
        // For HR, 21000 * 12 = 252000, and 252000 / 3 / 12 = 7000.
        assertDecimal("252000", rows.get(0).get("yearly"));
        assertDecimal("7000", rows.get(0).get("average"));
        // The count is still read under its unique key salary_count, not under its alias.
        assertEquals(3L, rows.get(0).get("salary_count"));
    }

    @Test
    void sortsPagesAndCounts() {
        LatitudeField dept = dept();
        dept.setSortord("desc");
        // Sorting department names in descending order puts Sales first.
        RepCalculateService service = new RepCalculateService(info(dept, salary("sum")));
        assertEquals("Sales", rows(service.calculate(0, 1)).get(0).get("emp.dept.name"));
        // calculate(1, 1) gives the second group, so the first argument is a start row and the
        // second a page size.
        assertEquals("HR", rows(service.calculate(1, 1)).get(0).get("emp.dept.name"));
        // count reports both groups whatever page is asked for.
        assertEquals(2L, service.count(0, 1));

        CustomSortInfo custom = new CustomSortInfo();
        // The custom order lists department ids, 12 before 11, so Sales comes first.
        custom.setValue(List.of("12", "11"));
        LatitudeField customDept = dept();
        customDept.setSortord("custom");
        customDept.setCustomSort(custom);
        assertEquals("Sales", rows(new RepCalculateService(info(customDept)).calculate(-1, -1)).get(0).get("emp.dept.name"));

        LatitudeField name = new LatitudeField();
        name.setFieldAlias("emp.name");
        name.setPropFullPath("emp.name");
        EntityPrimitiveIndexField pay = salary("sum");
        pay.setSortord("asc");
        ReportCalculateInfo detail = info(name, pay);
        // Report type 1 returns one row per employee instead of grouping.
        detail.setReportType("1");
        // Sorted by ascending pay, the first page of three holds the three lowest-paid employees.
        List<Row> people = rows(new RepCalculateService(detail).calculate(0, 3));
        assertEquals(List.of("Frank", "Erin", "Bob"), List.of(people.get(0).get("emp.name"), people.get(1).get("emp.name"),
                people.get(2).get("emp.name")));
        // The count covers all seven employees, not just the page of three.
        assertEquals(7L, new RepCalculateService(detail).count(0, 3));
    }

    @Test
    void totalRowUsesOwnAlgorithmOrTheChosenOneOverGroups() {
        ReportCalculateInfo info = info(dept(), salary("sum"), salary("avg"));
        RowSummaryInfo summary = new RowSummaryInfo();
        // On the total row, salary_sum uses max across the groups: max(21000, 24500) = 24500.
        summary.getIndexFunctionMap().put("salary_sum", "max");
        info.setRowSummaryInfo(summary);
        Row total = rows(new RepCalculateService(info).totalCalculate(0, 10)).get(0);
        assertDecimal("24500", total.get("salary_sum"));
        // salary_avg keeps its own algorithm over all rows: 45500 / 7 = 6500, not the mean of the
        // two group averages.
        assertDecimal("6500", total.get("salary_avg"));
        // REPORT_COUNT_FIELD counts the two groups, and the dimension column is left empty.
        assertEquals(2L, total.get("REPORT_COUNT_FIELD"));
        assertNull(total.get("emp.dept.name"));
    }

    @Test
    void whereAndJoinFiltersNarrowTheRows() {
        ReportCalculateInfo info = info(dept(), salary("count"));
        // The hire-date filter leaves two employees in each department.
        info.setqFilterList(List.of(new QFilter("emp.hiredate", ">=", "2021-01-01")));
        List<Row> rows = rows(new RepCalculateService(info).calculate(-1, -1));
        assertEquals(2L, rows.get(0).get("salary_count"));
        assertEquals(2L, rows.get(1).get("salary_count"));

        // Adds education rows for employees 1 and 4, with employee 1 listed twice, plus join
        // entity edu and a left join on emp.id = employee for analysis object 1.
        Store.seed(JSON.parseObject("{\"demo_education\": [{\"id\": 1, \"employee\": 1, \"degree\": \"master\"},"
                + "{\"id\": 2, \"employee\": 1, \"degree\": \"bachelor\"}, {\"id\": 3, \"employee\": 4, \"degree\": \"master\"}],"
                + "\"hrptmc_anobjjoinentity\": [{\"id\": 102, \"anobj\": 1, \"entitynumber\": \"demo_education\", \"entityalias\": \"edu\", \"type\": \"sub\"}],"
                + "\"hrptmc_anobjentityrel\": [{\"id\": 301, \"anobj\": 1, \"jointype\": \"left\", \"joinentityid\": {\"id\": 102,"
                + "\"entityalias\": \"edu\", \"entitynumber\": \"demo_education\"}, \"conditions\": [{\"leftfield\": \"emp.id\", \"rightfield\": \"employee\"}]}]}"));
        ReportCalculateInfo joined = info(dept(), salary("count"));
        // As a join filter, the condition only limits which education rows join, so no employee is
        // dropped and the counts stay at 3 and 4.
        joined.setJoinQFilterList(List.of(new QFilter("edu.degree", "=", "master")));
        rows = rows(new RepCalculateService(joined).calculate(-1, -1));
        assertEquals(3L, rows.get(0).get("salary_count"));
        assertEquals(4L, rows.get(1).get("salary_count"));
        // As a where filter, the same condition keeps only employees with a master row, one in
        // each department.
        joined.setqFilterList(List.of(new QFilter("edu.degree", "=", "master")));
        rows = rows(new RepCalculateService(joined).calculate(-1, -1));
        assertEquals(1L, rows.get(0).get("salary_count"));
        assertEquals(1L, rows.get(1).get("salary_count"));
    }

    @Test
    void columnFieldsPivotIndexesWithTotalColumn() {
        ReportCalculateInfo info = info(salary("sum"));
        // The department becomes a column field, so each department value gets its own column per
        // index.
        info.setColumnFieldList(List.of(dept()));
        ColumnSummaryInfo summary = new ColumnSummaryInfo();
        summary.setShowTotalCol(true);
        summary.setTotalColName(new LocaleString("All"));
        info.setColumnSummaryInfo(summary);
        DataSet dataSet = new RepCalculateService(info).calculate(-1, -1);
        // Each column name joins the department value and the index key with a separator, and the
        // total column, named All, carries an extra leading marker.
        assertEquals(List.of("HR\u03b2salary_sum", "Sales\u03b2salary_sum", "\u03b8All\u03b2salary_sum"), List.of(dataSet.getRowMeta().getFieldNames()));
        Row row = rows(dataSet).get(0);
        assertDecimal("21000", row.get(0));
        // The total column sums both departments: 21000 + 24500 = 45500.
        assertDecimal("45500", row.get(2));
    }

    /** The departments a flat sheet draws under a single admin-org choice. */
    private static List<Object> depts(long orgId, boolean includeSubOrg) {
        ReportCalculateInfo info = info(dept(), salary("sum"));
        AdminOrgSummaryInfo org = new AdminOrgSummaryInfo();
        org.setAdminOrgFieldAlias("emp.dept.name");
        org.setAdminOrgFieldFullPath("emp.dept.name");
        // Only one org id is chosen, and includeSubOrg decides whether the rows of its sub-orgs
        // count.
        org.setAdminOrgIds(List.of(orgId));
        org.setIncludeSubOrg(includeSubOrg);
        info.setAdminOrgSummaryInfo(org);
        List<Object> depts = new ArrayList<>();
        new RepCalculateService(info).calculate(-1, -1).forEach(row -> depts.add(row.get("emp.dept.name")));
        return depts;
    }

    @Test
    void aFlatSheetKeepsTheChosenOrgsRowsWithTheirSubOrgsOnlyWhenIncluded() {
        // Org 1 has no department rows of its own, so without sub-orgs it draws nothing; org 12,
        // Sales, keeps its own row.
        assertEquals(List.of("HR", "Sales"), depts(1L, true));
        assertEquals(List.of(), depts(1L, false));
        assertEquals(List.of("Sales"), depts(12L, false));
    }
}
