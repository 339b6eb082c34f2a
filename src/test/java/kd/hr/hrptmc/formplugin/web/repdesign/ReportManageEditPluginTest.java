/*
 * Holds the helpers the designer tests share and tests the report designer itself. open reads an
 * example script, moves its steps into the static steps field and opens the form. play replays one
 * step by index on a view and returns only the data of control events, and rows turns a report
 * body into comparable strings. Because steps is static, open must run before any play, and each
 * open replaces the steps that other test classes read. The tests cover drawing, head filtering,
 * paging, totals and tree children, a new report's first state, and saving a layout with a changed
 * display scheme.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * The report designer on the examples' reports: job 1 (examples/reportdesign.json) and job 7
 * (examples/reportsave.json).
 */
class ReportManageEditPluginTest {

    /**
     * Steps of the example last opened; other test classes read it through static import, so open
     * must be called before play.
     */
    static JSONArray steps;

    static HostView open(String example) throws IOException {
        JSONObject script = Runner.read(Path.of("examples", example));
        // The steps are taken out before Runner.open so the form opens from the rest of the
        // script; they are played later one at a time.
        steps = (JSONArray) script.remove("steps");
        return Runner.open(script);
    }

    /** Opens the designer on the stored report, the store as it is. */
    static HostView openReport(long rptManageId) {
        // Empty params and the pk id set on the show parameter open the existing report as the
        // store now holds it, including saves made earlier in the same test.
        HostView view = new HostView("hrptmc_reportmanage", new JSONObject(), null);
        ((BaseShowParameter) view.getFormShowParameter()).setPkId(rptManageId);
        return view.open();
    }

    /** Plays the example's step of this index and returns the data the designer control got. */
    static List<JSONObject> play(HostView view, int step) {
        // Draining first keeps events from earlier steps out of the result.
        Host.drain();
        Runner.step(view, steps.getJSONObject(step));
        // Events arrive as JSON strings. Only those whose event is control are kept, each reduced
        // to its data, in the order they came.
        return Host.drain().stream().map(JSON::parseObject).filter(event -> "control".equals(event.getString("event")))
                .map(event -> event.getJSONObject("data")).collect(Collectors.toList());
    }

    /** Each body row as its cells' values. */
    static List<String> rows(JSONArray body) {
        // Each row's nr array holds cells whose first element is the value, and values are joined
        // with |. Cells [HR], [21000], [3] become HR|21000|3, and a null value becomes the text
        // null.
        return body.stream().map(row -> ((JSONObject) row).getJSONArray("nr").stream()
                .map(cell -> String.valueOf(((JSONArray) cell).get(0))).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    @Test
    void designerDrawsTheSeededReportPagesItTotalsItAndFiltersItsHead() throws IOException {
        HostView view = open("reportdesign.json");
        JSONObject draw = play(view, 0).get(0);
        assertEquals("draw", draw.getString("method"));
        assertEquals(List.of("HR|21000|3", "Sales|24500|4"), rows(draw.getJSONObject("reportInfo").getJSONArray("body")));
        assertEquals(List.of("Sales|24500|4"), rows(play(view, 1).get(0).getJSONObject("reportInfo").getJSONArray("body")));
        JSONObject totalRow = play(view, 2).get(0);
        assertEquals("drawTotalRow", totalRow.getString("method"));
        // The total row has no group value, so its first cell reads null; 45500 is 21000 + 24500
        // and 7 is 3 + 4 from the rows drawn at step 0.
        assertEquals(List.of("null|45500|7"), rows(totalRow.getJSONObject("reportInfo").getJSONArray("totalRow")));
        assertEquals(List.of("Sales|24500|4"), rows(play(view, 3).get(0).getJSONObject("reportInfo").getJSONArray("body")));
        assertEquals(List.of("HR|21000|3"), rows(play(view, 4).get(0).getJSONObject("reportInfo").getJSONArray("body")));

        // Steps 6 and 7 run on a fresh view of stored report 700, not on the first view.
        view = openReport(700L);
        play(view, 6);
        JSONObject children = play(view, 7).get(0);
        assertEquals(List.of("HR|21000", "Sales|24500"), rows(children.getJSONArray("childNodes")));
    }

    @Test
    void aNewReportStartsFromItsHeaderWithOneEmptySummarySheet() throws IOException {
        // open is called only to load the steps; the form itself is opened with the params of step
        // 8.
        open("reportdesign.json");
        Host.drain();
        HostView view = new HostView("hrptmc_reportmanage", steps.getJSONObject(8).getJSONObject("params"), null).open();
        // The first control event after opening carries the designer's init data.
        JSONObject init = Host.drain().stream().map(JSON::parseObject).filter(event -> "control".equals(event.getString("event")))
                .findFirst().get().getJSONObject("data");
        assertEquals("ADDNEW", init.getString("status"));
        ReportManageConfigInfo config = init.getObject("reportManageConfigInfo", ReportManageConfigInfo.class);
        assertEquals("0", config.getReportConfig().getType());
        assertTrue(config.getRows().isEmpty());
        assertEquals("kdhr_newrpt", view.getModel().getValue("number"));
    }

    @Test
    void savedLayoutComesBackAndAChangedDisplaySchemeAsksFirst() throws IOException {
        HostView view = open("reportsave.json");
        play(view, 0);
        play(view, 1);
        play(view, 2);
        Host.drain();
        // Saving with a changed display scheme first asks through a message box with callBackId
        // saveDisplaySchemeChange; answering Yes lets the save go on.
        view.invokeOperation("save");
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("\"callBackId\":\"saveDisplaySchemeChange\"")));
        view.answer(MessageBoxResult.Yes);

        HostView reopened = openReport(500L);
        ReportManageConfigInfo config = JSON.parseObject(reopened.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class);
        // The saved row fields come back in their order, read through each group name's
        // numberAlias.
        assertEquals(List.of("emp.dept.name", "emp.salary"),
                config.getRows().stream().map(row -> row.getGroupName().getNumberAlias()).collect(Collectors.toList()));
        ReportConfigInfo reportConfig = config.getReportConfig();
        assertTrue(reportConfig.getShowSeq());
        assertEquals(List.of("HR|21000", "Sales|24500"), rows(play(reopened, 6).get(0).getJSONObject("reportInfo").getJSONArray("body")));
    }
}
