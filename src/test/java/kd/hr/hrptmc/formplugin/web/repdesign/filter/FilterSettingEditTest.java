/*
 * Tests the filter settings dialog by reading the example script, setting its steps array aside
 * and playing index ranges of it on demand. play drains host events before and after a range, so
 * each call returns only the events of its own steps, parsed as JSON. A step with "open" replaces
 * the current view with a newly opened dialog, so later ranges act on whatever dialog the earlier
 * range left open. Every test starts from open(), so each range relies on the order of steps in
 * the example file. returned reads the dialog's return data as a FilterDataBo and takes its
 * FilterBo.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;

/**
 * The filter settings dialog hrptmc_filter on its own (job 7, examples/filtersetting.json); the
 * designer's edit through it is in ReportDesignSheetTest.
 */
class FilterSettingEditTest {

    /**
     * Kept between play calls; its indexes are fixed by the example file.
     */
    private JSONArray steps;

    /**
     * Current dialog; play swaps it when a step opens another, and two tests swap it themselves.
     */
    private HostView view;

    /** Opens the example's first dialog (the department filter). */
    private void open() throws IOException {
        JSONObject script = Runner.read(Path.of("examples", "filtersetting.json"));
        steps = (JSONArray) script.remove("steps");
        view = Runner.open(script);
    }

    /** Plays the example's steps from..to ("open" opens the next dialog) and returns what the host saw. */
    private List<JSONObject> play(int from, int to) {
        // Events from opening or from earlier steps are discarded so they cannot appear in this
        // range's result.
        Host.drain();
        for (int i = from; i <= to; i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.containsKey("open")) {
                // The new dialog is opened at once and becomes the target of every later step,
                // including those of later play calls.
                view = new HostView(step.getString("open"), step.getJSONObject("params"), null).open();
            } else {
                Runner.step(view, step);
            }
        }
        return Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    /**
     * Keeps, in order, the message of each event whose "event" equals the given type; an event
     * without a message yields a null entry.
     */
    private static List<String> messages(List<JSONObject> events, String event) {
        return events.stream().filter(e -> event.equals(e.getString("event"))).map(e -> e.getString("message")).collect(Collectors.toList());
    }

    private FilterBo returned() {
        // The return data must be a JSON string; a null return (a dialog closed without
        // confirming) would make the parse fail.
        return JSON.parseObject((String) view.getReturnData(), FilterDataBo.class).getData();
    }

    @Test
    void baseDataDefaultsAreKeptWithinTheRangeAndReturned() throws IOException {
        open();
        // Only the f7 events of steps 0 and 1 are kept, and the first lists HR as its only row.
        List<JSONObject> f7 = play(0, 1).stream().filter(e -> "f7".equals(e.getString("event"))).collect(Collectors.toList());
        assertEquals(List.of("HR"), f7.get(0).getJSONArray("rows").stream().map(row -> ((JSONObject) row).getString("name")).collect(Collectors.toList()));
        play(2, 2);
        // After step 2 the multi default is an empty list.
        assertTrue(((List<?>) view.getModel().getValue("filtermuldefvalue")).isEmpty());
        play(3, 8);
        FilterBo filter = returned();
        // The range and the default are both "12", and the filter is required.
        assertEquals("12", filter.getBdFilterRange());
        assertEquals("12", filter.getBdDefaultValue());
        assertTrue(filter.getMustInput());
        assertTrue(view.isClosed());
    }

    @Test
    void subOrgAndMustInputRulesRefuseTheirChanges() throws IOException {
        open();
        // Each range yields exactly one tip because play keeps only the events of its own steps.
        assertEquals(List.of("当仅必选规则为“必选”时，统计包含下级规则可设置为默认“包含”。"), messages(play(3, 3), "tip"));
        assertEquals(List.of("不支持多个行政组织筛选器包含下级，筛选器“Cost center”已配置包含下级或自定义。"), messages(play(4, 5), "tip"));
        // The refused changes leave suborg and ismust at "1".
        assertEquals("1", view.getModel().getValue("suborg"));
        assertEquals(List.of("该筛选器为预置指标必填字段，仅可选择“必选”。"), messages(play(6, 6), "tip"));
        assertEquals("1", view.getModel().getValue("ismust"));

        // Reopens the same form with its own custom params, but with an empty filter list and no
        // preIndexMust, to check the suborg rule alone.
        JSONObject params = new JSONObject(view.getFormShowParameter().getCustomParams());
        params.put("filter", "[]");
        params.remove("preIndexMust");
        view = new HostView("hrptmc_filter", params, null).open();
        view.getModel().setValue("ismust", "1");
        view.getModel().setValue("suborg", "0");
        // Drains the events of the two set-up changes so only the tip of the third change is read.
        Host.drain();
        view.getModel().setValue("ismust", "0");
        assertEquals(List.of("统计包含下级规则为默认“包含”时，仅可选择“必选”。"), messages(Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList()), "tip"));
        assertEquals("1", view.getModel().getValue("ismust"));
    }

    @Test
    void groupDateRowsAreAddedCheckedDeletedAndTheTwentyFirstIsRefused() throws IOException {
        open();
        // Each range ends in one validation message of the dialog.
        assertEquals(List.of("多个时段查询组配置冲突，请检查。"), messages(play(9, 11), "message"));
        assertEquals(List.of("请填写查询实体。"), messages(play(12, 13), "message"));
        assertEquals(List.of("请填写开始日期与结束日期。"), messages(play(14, 15), "message"));
        play(16, 18);
        FilterBo filter = returned();
        // After steps 16 to 18 one group-date row remains, on emp.startdate, with a start date of
        // 2024-01-01.
        assertEquals(1, filter.getMulGroupDate().size());
        assertEquals("emp.startdate", filter.getMulGroupDate().get(0).getBf());
        assertEquals("2024-01-01", filter.getFilterStartDateStr());

        // Steps 19 and 20 reach 20 rows with no tip; step 21 is refused and the count stays at 20.
        assertEquals(List.of(), messages(play(19, 20), "tip"));
        assertEquals(20, view.getModel().getValue("groupdatecount"));
        assertEquals(List.of("最多配置20个时段查询组。"), messages(play(21, 21), "tip"));
        assertEquals(20, view.getModel().getValue("groupdatecount"));
    }

    @Test
    void closingWithChangesAsksFirst() throws IOException {
        open();
        // Step 22 opens a fresh dialog, and closing it untouched ends without a prompt.
        play(22, 22);
        Host.drain();
        view.close();
        assertTrue(view.isClosed());

        List<JSONObject> events = play(22, 27);
        // With changes made in steps 22 to 27, a close raises one confirmation and the dialog
        // stays open until step 28 answers it.
        assertEquals(1, events.stream().filter(e -> "confirm".equals(e.getString("event"))).count());
        assertFalse(view.isClosed());
        play(28, 28);
        // returned parses the return data again on each call.
        assertEquals("between", returned().getOpt());
        assertEquals("6000,9000", returned().getTextDefaultValue());

        // These steps end with the dialog closed and no return data.
        play(39, 42);
        assertTrue(view.isClosed());
        assertNull(view.getReturnData());
    }

    @Test
    void enumAndBooleanFiltersLoadTheirOptionsAndDefaults() throws IOException {
        open();
        List<JSONObject> events = play(29, 30);
        // Keeps the last filterdefvalue event that carries comboItems; get throws if the range
        // sent none.
        JSONObject items = events.stream().filter(e -> "filterdefvalue".equals(e.getString("key")) && e.containsKey("comboItems")).reduce((a, b) -> b).get();
        assertEquals(List.of("1", "3"), items.getJSONArray("comboItems").stream().map(item -> ((JSONObject) item).getString("value")).collect(Collectors.toList()));
        // The enum default leaves the multi default null, unlike the empty list the base-data
        // filter had after step 2.
        assertNull(view.getModel().getValue("filtermuldefvalue"));
        play(31, 32);
        assertEquals("1,3", returned().getTextFilterRange());
        assertEquals("3", returned().getTextDefaultValue());

        // Steps 33 to 35 are refused with one message; steps 36 to 38 then return the boolean
        // display value and default.
        assertEquals(List.of("请按要求填写“显示内容”。"), messages(play(33, 35), "message"));
        play(36, 38);
        assertEquals("Active", returned().getBooleanTrueValue().getLocaleValue());
        assertEquals("0", returned().getBooleanDefaultValue());
    }

    @Test
    void enumFilterOnAComboFieldNarrowsTheEntityItemsToTheRange() throws IOException {
        open();
        List<JSONObject> events = play(43, 43);
        // the range offers the combo's items by their names
        assertTrue(events.stream().anyMatch(e -> "controlMetas".equals(e.getString("event")) && e.toJSONString().contains("\"caption\":\"Probation\"")));
        // The default's items show their zh_CN captions, limited to the two values in the range.
        JSONObject items = events.stream().filter(e -> "filterdefvalue".equals(e.getString("key")) && e.containsKey("comboItems")).reduce((a, b) -> b).get();
        assertEquals(List.of("Active", "Left"), items.getJSONArray("comboItems").stream()
                .map(item -> ((JSONObject) item).getJSONObject("caption").getString("zh_CN")).collect(Collectors.toList()));
        play(44, 44);
        // The range and default come back as the combo values, the same as in the enum test above.
        assertEquals("1,3", returned().getTextFilterRange());
        assertEquals("3", returned().getTextDefaultValue());
    }
}
