/*
 * Drives the report designer through the scripted steps of examples/reportsheet.json, using the
 * open, play and steps shared from ReportManageEditPluginTest. It checks adding and deleting work
 * sheets, the data filter, filter types and aliases, and the report mark, and that they come back
 * after reopening from the store. Each play replays one step on the same view, so the steps depend
 * on their order. The id of the sheet added by step 0 is written into step 4's args before that
 * step is played. A second test checks that deleting a sheet a workbench card uses is refused.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.open;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.openReport;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.play;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.rows;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.steps;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * The designer's work sheets, data filter, report mark and filters (job 4, examples/reportsheet.json).
 */
class ReportDesignSheetTest {

    /** The sheets that the control got, as "id:shown". */
    static List<String> sheets(JSONObject data) {
        // Reads the config the control got into ReportManageConfigInfo and flattens each work
        // sheet to id:shown. The shown seeded sheet plus a new hidden one then compare as
        // ["510:true", "<new id>:false"].
        return data.getObject("reportManageConfigInfo", ReportManageConfigInfo.class).getWorkRpt().stream()
                .map(sheet -> sheet.getWorkRptId() + ":" + sheet.getShow()).collect(Collectors.toList());
    }

    @Test
    void sheetsDataFilterMarkAndFiltersChangeTheReportAndAreSaved() throws IOException {
        HostView view = open("reportsheet.json");
        // The new sheet's id is only known at run time, so it is taken from the current work sheet
        // in the data the control got after step 0.
        String added = play(view, 0).get(0).getObject("reportManageConfigInfo", ReportManageConfigInfo.class).getCurWorkRpt().getWorkRptId();
        assertEquals(List.of("510:true", added + ":false"), sheets(play(view, 3).get(0)));
        // Step 4 is rewritten inside the shared steps array before it plays, so its delete args
        // name the sheet that step 0 added; the edited step stays in steps afterwards.
        steps.getJSONObject(4).put("args", "{\"type\": \"del\", \"workRptId\": \"" + added + "\"}");
        assertEquals(List.of("510:true"), sheets(play(view, 4).get(0)));
        play(view, 5);
        assertEquals("dataFilter", play(view, 6).get(0).getString("method"));
        assertEquals(List.of("HR|15000|2", "Sales|15500|2"), rows(play(view, 7).get(0).getJSONObject("reportInfo").getJSONArray("body")));
        // Steps 8 to 11 are played only for their effect on the designer; their output is not
        // checked.
        for (int step = 8; step <= 11; step++) {
            play(view, step);
        }
        assertEquals("adminorg", play(view, 12).get(0).getJSONObject("data").getString("filterType"));
        assertEquals("number", play(view, 13).get(0).getJSONObject("data").getString("filterType"));
        play(view, 14);
        play(view, 15);
        play(view, 16);
        assertEquals("Joined", play(view, 17).get(0).getJSONObject("data").getJSONObject("filterAlias").getString("zh_CN"));
        for (int step = 18; step <= 23; step++) {
            play(view, step);
        }

        // Reopening stored report 500 checks what was saved, not the live page: the filters are
        // read back from the reopened page cache's reportManageConfigInfo.
        HostView reopened = openReport(500L);
        List<FilterBo> filters = JSON.parseObject(reopened.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class).getFilter();
        // Each filter is flattened to fieldAlias:filterAlias:mustInput, so order, alias text and
        // the required flag are checked at once.
        assertEquals(List.of("emp.dept.name:Department:true", "emp.hiredate:Joined:true"), filters.stream()
                .map(filter -> filter.getFieldAlias() + ":" + filter.getFilterAlias().getLocaleValue() + ":" + filter.getMustInput()).collect(Collectors.toList()));
        assertEquals("year:2024", filters.get(1).getDateFilterType() + ":" + filters.get(1).getDateFilterText());
        assertEquals(List.of("HR|15000|2", "Sales|15500|2"), rows(play(reopened, 25).get(0).getJSONObject("reportInfo").getJSONArray("body")));
        play(reopened, 26);
        // Step 26 opens the report mark form, which is found by its form id because play only
        // returns control data.
        HostView mark = HostView.find("hrptmc_reportmark");
        assertEquals("1", mark.getModel().getValue("isshow"));
        assertEquals("Salaries of active employees", ((LocaleString) mark.getModel().getValue("content")).getLocaleValue());
    }

    @Test
    void aSheetThatAWorkbenchCardUsesIsNotDeletedWhileAnotherSheetIsShown() throws IOException {
        HostView view = open("reportsheet.json");
        play(view, 0);
        play(view, 1);
        Host.drain();
        // Step 2 is run directly rather than through play, because the events checked are not
        // control data: the whole drained list is searched for a call with args [500,510] and for
        // the refusal tip.
        Runner.step(view, steps.getJSONObject(2));
        List<String> events = Host.drain();
        assertTrue(events.stream().anyMatch(event -> event.contains("\"args\":[500,510]")));
        assertTrue(events.stream().anyMatch(event -> event.contains("不允许删除")));
        // Two sheets still in the page cache show the delete did not go through.
        List<WorkRptInfo> sheets = JSON.parseObject(view.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class).getWorkRpt();
        assertEquals(2, sheets.size());
    }
}
