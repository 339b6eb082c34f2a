/*
 * Checks the designer's report settings by replaying steps of the reportconfig example. Each test
 * reads the control data, all host events, or the ReportConfigInfo kept as JSON in the page cache.
 * Tests cover header lock and style, grouped headers, total rows, display schemes, legends, chart
 * type changes, row styles by formula, and settings that need a given layout. Several tests reopen
 * report 500 and continue with later steps there.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportDesignFieldTest.controls;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportDesignFieldTest.drawn;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportDesignFieldTest.events;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostView;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * Job 3 of the designer on examples/reportconfig.json: the report settings.
 */
class ReportDesignConfigTest {

    /**
     * Parses a fresh copy of the cached reportConfigInfo on each call, so changes to the returned
     * object do not reach the view.
     */
    static ReportConfigInfo reportConfig(HostView view) {
        return JSON.parseObject(view.getPageCache().get("reportConfigInfo"), ReportConfigInfo.class);
    }

    /** The data of the control's last "draw" of these steps. */
    static JSONObject lastDraw(HostView view, int from, int to) {
        // Throws if none of the steps drew, because get is then called with index -1.
        List<JSONObject> draws = controls(view, from, to).stream().filter(data -> "draw".equals(data.getString("method"))).collect(Collectors.toList());
        return draws.get(draws.size() - 1);
    }

    @Test
    void settingsAreKeptAndTheDesignerDrawsWithThem() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportconfig.json");
        // Steps 2 to 3 draw one row: HR with 21000 and 3.
        assertEquals(List.of("HR|21000|3"), drawn(view, 2, 3));

        JSONObject draw = lastDraw(view, 4, 10);
        JSONArray head = draw.getJSONObject("reportInfo").getJSONObject("head").getJSONArray("hf");
        // After steps 4 to 10, the first header column is locked and the header background is
        // #1f4e79.
        assertTrue(head.getJSONObject(0).getBooleanValue("lock"));
        assertEquals("#1f4e79", draw.getJSONObject("reportInfo").getJSONObject("head").getJSONObject("hs").getString("bg"));
        ReportConfigInfo config = reportConfig(view);
        // Sequence numbers and merged cells are on and paging is off.
        assertTrue(config.getShowSeq() && config.getMergeCell() && !config.getPage());

        head = lastDraw(view, 11, 12).getJSONObject("reportInfo").getJSONObject("head").getJSONArray("hf");
        assertEquals("Pay", head.getJSONObject(1).getString("name"));
        // Steps 11 and 12 group two header columns under Pay.
        assertEquals(2, head.getJSONObject(1).getJSONArray("children").size());

        // The first control data of steps 13 to 15 sets a total row named All.
        JSONObject totalRow = controls(view, 13, 15).get(0);
        assertEquals("setTotalRow", totalRow.getString("method"));
        assertEquals("All", totalRow.getString("totalRowName"));

        List<JSONObject> styled = controls(view, 30, 30);
        // In step 30's data, the second cell of the second body row carries the style tag high.
        assertEquals("high", styled.get(0).getJSONArray("body").getJSONObject(1).getJSONArray("nr").getJSONArray(1).getString(1));
        play(view, 31);
        // Step 31 adds one legend entry and step 32 removes it.
        assertEquals(1, reportConfig(view).getLegend().size());
        play(view, 32);
        assertTrue(reportConfig(view).getLegend().isEmpty());

        view = ReportManageEditPluginTest.openReport(500L);
        // Steps 43 to 47 are played only for their effect on report 500's layout.
        controls(view, 43, 47);
        JSONArray total = lastDraw(view, 48, 48).getJSONObject("reportInfo").getJSONArray("body").getJSONObject(0).getJSONArray("nr").getJSONArray(2);
        // The total cell is 45500, the sum of 21000 and 24500, tagged t.
        assertEquals(List.of("45500", "t"), List.of(total.getString(0), total.getString(1)));
    }

    @Test
    void aChartTypeChangeAsksFirstAndIsRefusedWhileTheWorkbenchUsesTheSheet() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportconfig.json");
        // Step 0 asks for confirmation before the chart type changes, so step 1 sends nothing to
        // the control and the type stays "0".
        assertTrue(events(view, 0, 0).stream().anyMatch(event -> "isChangeChartType_1".equals(event.getString("callBackId"))));
        assertTrue(controls(view, 1, 1).isEmpty());
        assertEquals("0", reportConfig(view).getType());

        List<JSONObject> refused = events(view, 33, 34);
        // Steps 33 and 34 end in an error and never reach a confirm.
        assertTrue(refused.stream().anyMatch(event -> "error".equals(event.getString("event"))));
        assertFalse(refused.stream().anyMatch(event -> "confirm".equals(event.getString("event"))));

        // Steps 35 to 37 reinit the control with a sheet of type 1 and no rows, and the cached
        // settings follow it.
        JSONObject init = controls(view, 35, 37).get(0);
        assertEquals("init", init.getString("method"));
        JSONObject sheet = init.getJSONObject("reportManageConfigInfo").getJSONArray("workRpt").getJSONObject(0);
        assertEquals("1", sheet.getJSONObject("reportConfig").getString("type"));
        assertTrue(sheet.getJSONArray("rows").isEmpty());
        assertEquals("1", reportConfig(view).getType());
    }

    @Test
    void aSchemeEditedAfterADeletionEditsTheRowItsLinkWasClickedOn() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportconfig.json");
        // Steps 17 to 25 build up the schemes, including the deletion the test name refers to,
        // before step 26 opens the edit link.
        controls(view, 17, 25);
        JSONObject edited = play(view, 26).get(0).getJSONObject("ety");
        assertEquals("Count", edited.getJSONObject("name").getString("zh_CN"));
        // The edited row is the one at seq 1, named Count.
        assertEquals(1, edited.getIntValue("seq"));
        assertEquals("Heads per department", edited.getJSONObject("description").getString("zh_CN"));

        JSONObject scheme = controls(view, 27, 29).get(0).getJSONObject("rptDisplaySchemeInfo");
        // After steps 27 to 29 the scheme is enabled with one default child of three rows.
        assertEquals("1", scheme.getString("enable"));
        JSONArray children = scheme.getJSONArray("children");
        assertEquals(1, children.size());
        assertEquals("1", children.getJSONObject(0).getString("def"));
        assertEquals(3, children.getJSONObject(0).getJSONArray("rows").size());
    }

    @Test
    void aRowStyleByFormulaRedrawsWithTheFormulaWorkedOutPerRow() throws IOException {
        ReportManageEditPluginTest.open("reportconfig.json");
        HostView view = ReportManageEditPluginTest.openReport(500L);
        // The style formula gets a generated calculated-field number, read from the
        // setStyleFormula data.
        String number = controls(view, 50, 54).stream().filter(data -> "setStyleFormula".equals(data.getString("method")))
                .findFirst().get().getString("calFieldNumber");
        JSONObject setRowStyle = ReportManageEditPluginTest.steps.getJSONObject(55);
        // Step 55's recorded args name stylecal_100001; swapping in the generated number makes it
        // refer to the formula just made. The shared steps object is changed in place.
        setRowStyle.put("args", setRowStyle.getString("args").replace("stylecal_100001", number));
        JSONArray body = lastDraw(view, 55, 55).getJSONObject("reportInfo").getJSONArray("body");
        // Worked out per row, the formula leaves the first row's style slot empty and sets the
        // second row's to low.
        assertEquals(List.of("", "low"), body.stream().map(row -> ((JSONObject) row).getJSONArray("nr").getJSONArray(1).getString(1))
                .collect(Collectors.toList()));
    }

    @Test
    void totalsAndSchemesNeedTheLayoutTheyWorkOn() throws IOException {
        HostView view = ReportManageEditPluginTest.open("reportconfig.json");
        // On the example view, step 16 is refused with a tip.
        assertTrue(events(view, 16, 16).stream().anyMatch(event -> "tip".equals(event.getString("event"))));

        view = ReportManageEditPluginTest.openReport(500L);
        // Report 500 draws 7, HR's 3 and Sales' 4 added, beside the salaries 21000 and 24500.
        assertEquals(List.of("7|21000|24500"), drawn(view, 39, 40));
        List<JSONObject> refused = events(view, 41, 41);
        assertTrue(refused.stream().anyMatch(event -> "tip".equals(event.getString("event"))));
        // Step 41 gives a tip and shows no form.
        assertFalse(refused.stream().anyMatch(event -> "showForm".equals(event.getString("event"))));
    }
}
