/*
 * Replays the reportfield example's steps to test the designer's field menus, the dialogs they
 * open, and the dragging of fields. The static helpers are shared with the config tests. controls
 * gathers the data sent to the designer control, and events gathers every host event. drawn reads
 * the rows of the last draw, and returnedField picks the row field a dialog sent back. Some tests
 * edit the cached ReportManageConfigInfo before a step and then read the rowAndColumnCfgInfo it
 * produces.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.play;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * Job 2 of the designer on examples/reportfield.json: field menus, their dialogs and the drag.
 */
class ReportDesignFieldTest {

    /** The data the designer control got while the example's steps from..to played. */
    static List<JSONObject> controls(HostView view, int from, int to) {
        List<JSONObject> controls = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Steps that send the control nothing give null entries. These are dropped so that
            // get(0) means the first real data.
            play(view, i).stream().filter(Objects::nonNull).forEach(controls::add);
        }
        return controls;
    }

    /** Every event the host saw while the example's steps from..to played. */
    static List<JSONObject> events(HostView view, int from, int to) {
        // The first drain discards earlier events so the result holds only these steps' events.
        Host.drain();
        for (int i = from; i <= to; i++) {
            Runner.step(view, ReportManageEditPluginTest.steps.getJSONObject(i));
        }
        return Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    /** The rows the last "draw" of these steps shows. */
    static List<String> drawn(HostView view, int from, int to) {
        // Throws when no step drew, since draws.get(-1) fails.
        List<JSONObject> draws = controls(view, from, to).stream().filter(data -> "draw".equals(data.getString("method"))).collect(Collectors.toList());
        return rows(draws.get(draws.size() - 1).getJSONObject("reportInfo").getJSONArray("body"));
    }

    /** The row field that a field dialog's return sent to the control for this operate type. */
    static RowFieldInfo returnedField(List<JSONObject> controls, String operateType) {
        // The first data with this operate type is used; if there is none, get throws
        // NoSuchElementException.
        JSONObject data = controls.stream().filter(control -> operateType.equals(control.getString("operateType"))).findFirst().get();
        // fieldInfo arrives as a JSON string inside the data, so it is parsed a second time into a
        // RowFieldInfo.
        return JSON.parseObject(data.getString("fieldInfo"), RowFieldInfo.class);
    }

    @Test
    void fieldDialogsOpenThroughTheRegistryAndWhatTheyReturnReachesTheDesigner() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        List<JSONObject> controls = controls(view, 0, 13);
        // Steps 0 to 13 return from the display mode, display name and data format dialogs with
        // tile, Pay and two decimals.
        assertEquals("tile", returnedField(controls, "setDisplayMode").getGroupName().getDisplayMode());
        assertEquals("Pay", returnedField(controls, "setDisplayName").getGroupName().getDisplayName().getLocaleValue());
        assertEquals(2, returnedField(controls, "setDataFormat").getGroupName().getDataFormat().getDecimalDigits());

        // The two decimals show in the drawn salaries. Steps 14 to 20 put Sales with 24500.00
        // above HR with 21000.00, and steps 21 to 25 turn the order back.
        assertEquals(List.of("Sales|24500.00|4", "HR|21000.00|3"), drawn(view, 14, 20));
        assertEquals(List.of("HR|21000.00|3", "Sales|24500.00|4"), drawn(view, 21, 25));
        // Steps 26 to 30 set a top N of 1.
        assertEquals(1, returnedField(controls(view, 26, 30), "setTopN").getGroupName().getTopN().getN());
    }

    @Test
    void menuEditsChangeTheLayoutTheDesignerDraws() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        // Steps 31 to 33 draw HR before Sales; steps 34 to 35 swap them.
        assertEquals(List.of("HR|8000", "Sales|9000"), drawn(view, 31, 33));
        assertEquals(List.of("Sales|9000", "HR|8000"), drawn(view, 34, 35));

        play(view, 39);
        // After step 39, the cached layout rows are department name then salary.
        ReportHeadRowAndColCfgInfo layout = JSON.parseObject(view.getPageCache().get("rowAndColumnCfgInfo"), ReportHeadRowAndColCfgInfo.class);
        assertEquals(List.of("emp.dept.name", "emp.salary"), layout.getRows().stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList()));
        // The second control data of steps 40 and 41 is a mergeOpt with the same rows and no
        // merged headers.
        JSONObject split = controls(view, 40, 41).get(1);
        assertEquals("mergeOpt", split.getString("method"));
        assertEquals(List.of("emp.dept.name", "emp.salary"), split.getJSONArray("rows").stream()
                .map(row -> ((JSONObject) row).getJSONObject("groupName").getString("numberAlias")).collect(Collectors.toList()));
        assertTrue(split.getJSONObject("reportConfig").getJSONObject("headerMerge").getJSONArray("headers").isEmpty());

        // Steps 42 to 43 draw one row: 7 is 3 + 4 and 45500 is 21000 + 24500. Steps 44 to 45 give
        // one row of the two salaries.
        assertEquals(List.of("7|45500"), drawn(view, 42, 43));
        assertEquals(List.of("21000|24500"), drawn(view, 44, 45));
    }

    @Test
    void aDimensionCountedWithColumnsAndNoIndexRowStaysInTheRows() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        ReportManageConfigInfo config = JSON.parseObject(view.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class);
        // The cached config is cut down to the department row alone, and that field is also set as
        // the only column.
        config.getCurWorkRpt().getRows().removeIf(row -> !"emp.dept.name".equals(row.getGroupName().getNumberAlias()));
        config.getCurWorkRpt().setColumns(List.of(config.getCurWorkRpt().getRows().get(0).getGroupName()));
        // The page cache holds strings, so the edited config is written back as JSON before step
        // 42 reads it.
        view.getPageCache().put("reportManageConfigInfo", JSON.toJSONString(config));
        play(view, 42);
        ReportHeadRowAndColCfgInfo layout = JSON.parseObject(view.getPageCache().get("rowAndColumnCfgInfo"), ReportHeadRowAndColCfgInfo.class);
        // The single row left keeps type "2".
        assertEquals(List.of("2"), layout.getRows().stream().map(row -> row.getGroupName().getType()).collect(Collectors.toList()));
    }

    @Test
    void anAdvancedSortOfTheColumnsSentWithoutDataIsCancelled() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        ReportManageConfigInfo config = JSON.parseObject(view.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class);
        // The column gets the first row's field with a desc sort, so there is a sort for the empty
        // advanced sort to cancel.
        config.getCurWorkRpt().setColumns(List.of(config.getCurWorkRpt().getRows().get(0).getGroupName()));
        config.getCurWorkRpt().getColumns().get(0).setSort("desc");
        view.getPageCache().put("reportManageConfigInfo", JSON.toJSONString(config));
        // An advanceSort click on the column area, with empty fieldAlias and data.
        Runner.step(view, JSON.parseObject("{\"custom\": \"customcontrolap\", \"event\": \"clickMenuItem\", \"args\": "
                + "\"{\\\"operateType\\\": \\\"advanceSort\\\", \\\"fieldAlias\\\": \\\"\\\", \\\"operateArea\\\": \\\"column\\\", \\\"data\\\": \\\"\\\"}\"}"));
        ReportHeadRowAndColCfgInfo layout = JSON.parseObject(view.getPageCache().get("rowAndColumnCfgInfo"), ReportHeadRowAndColCfgInfo.class);
        // The column's sort falls back to none.
        assertEquals("none", layout.getColumns().get(0).getSort());
    }

    @Test
    void dialogsRefuseWhatTheirRulesForbidAndAFieldOnTheWorkbenchIsNotDeleted() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        List<JSONObject> events = events(view, 0, 2);
        // Steps 0 to 2 raise a confirm naming 总计行, and the display-mode dialog stays open.
        assertTrue(events.stream().anyMatch(event -> "confirm".equals(event.getString("event")) && event.getString("detail").contains("总计行")));
        assertFalse(HostView.find("hrptmc_setdisplaymode").isClosed());
        events = events(view, 8, 10);
        // Steps 8 to 10 are cancelled, and the data-format dialog stays open.
        assertTrue(events.stream().anyMatch(event -> event.getBooleanValue("cancelled")));
        assertFalse(HostView.find("hrptmc_setdataformat").isClosed());

        // Step 36 is allowed. Steps 37 to 38 end in an error, and the first control data tells the
        // control allowed is false.
        assertTrue(play(view, 36).get(0).getBooleanValue("allowed"));
        events = events(view, 37, 38);
        assertTrue(events.stream().anyMatch(event -> "error".equals(event.getString("event"))));
        assertFalse(events.stream().filter(event -> "control".equals(event.getString("event"))).findFirst().get()
                .getJSONObject("data").getBooleanValue("allowed"));
    }

    @Test
    void aSortDialogClosedWithoutEnterPutsTheFieldBack() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportfield.json");
        play(view, 14);
        Host.drain();
        // The sort dialog that step 14 opened is closed directly instead of through enter.
        HostView.find("hrptmc_setcustomsort").close();
        JSONObject sort = Host.drain().stream().map(JSON::parseObject).filter(event -> "control".equals(event.getString("event")))
                .findFirst().get().getJSONObject("data");
        assertFalse(sort.getBooleanValue("success"));
        // The control is sent success false with the field's sort back at none, and the cached
        // layout agrees.
        assertEquals("none", JSON.parseObject(sort.getString("fieldInfo"), RowFieldInfo.class).getGroupName().getSort());
        ReportHeadRowAndColCfgInfo layout = JSON.parseObject(view.getPageCache().get("rowAndColumnCfgInfo"), ReportHeadRowAndColCfgInfo.class);
        assertEquals("none", layout.getRows().get(0).getGroupName().getSort());
    }
}
