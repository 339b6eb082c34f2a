/*
 * Opens each small designer popup through the host runner with custom params, edits its model, and
 * fires its button operation or custom event. Each test then checks what the popup hands back and
 * whether it closes. Most params are JSON texts nested as string values, which is why they are
 * escaped twice. open builds the runner script from a form id and a params text.
 * openDisplaySchemes wraps one scheme in the params the scheme list reads.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ChartNotesInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;

/**
 * The designer's small popups, opened and driven as the host runner does.
 */
public class RepDesignPopupPluginTest {

    /** Opens the form with the given custom params (JSON). */
    public static HostView open(String form, String params) {
        // The params text is inserted as raw JSON, so it must itself be a valid JSON object; the
        // form id is not escaped.
        return Runner.open(JSON.parseObject("{\"form\":\"" + form + "\",\"params\":" + params + "}"));
    }

    @Test
    void moveToShowsOneBasedIndexAndReturnsTheChosenOne() {
        HostView view = open("hrptmc_moveto", "{\"selectSeq\":2}");
        // selectSeq 2 shows as index 3, one more than the seq given.
        assertEquals(3, view.getModel().getValue("index"));
        view.getModel().setValue("index", 5);
        view.invokeOperation("enter");
        // The index comes back exactly as typed, 5, and is not shifted back by one.
        assertEquals(5, view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void chartNotesFillsTheFormAndReturnsTheEditedNotes() {
        HostView view = open("hrptmc_chartnotes", "{\"chartNotes\":\"{\\\"sn\\\":true,\\\"nt\\\":{\\\"zh_CN\\\":\\\"截至月底\\\"}}\"}");
        // sn true fills shownotes with 1.
        assertEquals("1", view.getModel().getValue("shownotes"));
        view.getModel().setValue("shownotes", "0");
        view.getModel().setValue("notes", "不含离职");
        view.invokeOperation("enter");
        ChartNotesInfo info = (ChartNotesInfo) view.getReturnData();
        assertFalse(info.getSn());
        // Setting shownotes to 0 returns sn false, and the typed notes become the locale value of
        // nt.
        assertEquals("不含离职", info.getNt().getLocaleValue());
    }

    @Test
    void chartNotesGivenTheTextNullKeepsTheDefaults() {
        // The text null gives no notes, so shownotes stays unset and the returned nt is empty.
        HostView view = open("hrptmc_chartnotes", "{\"chartNotes\":\"null\"}");
        assertNull(view.getModel().getValue("shownotes"));
        view.invokeOperation("enter");
        assertTrue(((ChartNotesInfo) view.getReturnData()).getNt().isEmpty());
    }

    @Test
    void mergeOtherPreloadsAndReturnsCountAndName() {
        HostView view = open("hrptmc_mergeother", "{\"mergeOther\":\"{\\\"n\\\":{\\\"zh_CN\\\":\\\"其他\\\"},\\\"c\\\":5}\"}");
        view.getModel().setValue("count", 8);
        view.invokeOperation("enter");
        MergeOtherInfo info = (MergeOtherInfo) view.getReturnData();
        // Only the count was edited: 8 replaces the preloaded 5, and the name from n comes back
        // unchanged.
        assertEquals(8, info.getC());
        assertEquals("其他", info.getN().getLocaleValue());
    }

    @Test
    void topNWarnsOfTheReplacedItemAndReturnsTheNewConfig() {
        HostView view = open("hrptmc_topnconfig", "{\"topNInfo\":\"{\\\"o\\\":\\\"desc\\\",\\\"n\\\":10}\",\"displayName\":\"人数\",\"numberAlias\":\"hc\"}");
        // The tip names the display name of the item whose top-N setting is being replaced.
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("检测到【人数】")));
        view.getModel().setValue("number", 3);
        view.invokeOperation("ok");
        JSONObject result = JSON.parseObject((String) view.getReturnData());
        assertEquals("hc", result.getString("numberAlias"));
        // Only n changes, to 3. The order desc is kept, and numberAlias travels next to the config
        // text.
        assertEquals("{\"n\":3,\"o\":\"desc\"}", result.getString("topNInfo"));
        // ok returns its data but leaves the dialog open.
        assertFalse(view.isClosed());
    }

    @Test
    void topNWithoutDisplayNameHidesTheTip() {
        open("hrptmc_topnconfig", "{}");
        // With no display name, the tipflex panel is hidden as soon as the form opens.
        assertTrue(Host.drain().contains("{\"event\":\"visible\",\"keys\":[\"tipflex\"],\"visible\":false}"));
    }

    @Test
    void displayNameOfAColumnFieldIsReturned() {
        HostView view = open("hrptmc_setdisplayname", "{\"fieldArea\":\"col\",\"fieldInfo\":\"{\\\"numberAlias\\\":\\\"hc\\\",\\\"name\\\":{\\\"zh_CN\\\":\\\"人数\\\"}}\"}");
        view.getModel().setValue("displayname", "在职人数");
        view.invokeOperation("enter");
        FieldInfo field = JSON.parseObject((String) view.getReturnData(), FieldInfo.class);
        // The stored name is untouched, and the typed text lands in displayName.
        assertEquals("人数", field.getName().getLocaleValue());
        assertEquals("在职人数", field.getDisplayName().getLocaleValue());
        assertEquals("hc", field.getNumberAlias());
    }

    @Test
    void displayNameOfARowFieldLivesOnItsGroupName() {
        HostView view = open("hrptmc_setdisplayname", "{\"fieldArea\":\"row\",\"fieldInfo\":\"{\\\"groupName\\\":{\\\"name\\\":{\\\"zh_CN\\\":\\\"部门\\\"}}}\"}");
        // For a row field, the name shown comes from groupName.
        assertEquals("部门", view.getModel().getDataEntity().getString("name"));
        view.getModel().setValue("displayname", "所属部门");
        view.invokeOperation("enter");
        RowFieldInfo row = JSON.parseObject((String) view.getReturnData(), RowFieldInfo.class);
        // The typed text goes to the group name's displayName.
        assertEquals("所属部门", row.getGroupName().getDisplayName().getLocaleValue());
    }

    @Test
    void displayNameOfAFilterSetsItsAliasMethodAndType() {
        HostView view = open("hrptmc_setdisplayname", "{\"fieldArea\":\"filter\",\"fieldInfo\":\"{\\\"data\\\":{\\\"fieldName\\\":{\\\"zh_CN\\\":\\\"入职日期\\\"}}}\"}");
        // For a filter, the name shown comes from data.fieldName.
        assertEquals("入职日期", view.getModel().getDataEntity().getString("name"));
        view.getModel().setValue("displayname", "入职时间");
        view.invokeOperation("enter");
        FilterDataBo filter = JSON.parseObject((String) view.getReturnData(), FilterDataBo.class);
        assertEquals("入职时间", filter.getData().getFilterAlias().getLocaleValue());
        // A filter result also carries method setFilterConfig and type setFilterDisplayName next
        // to the new filter alias.
        assertEquals("setFilterConfig", filter.getMethod());
        assertEquals("setFilterDisplayName", filter.getType());
    }

    @Test
    void dataFormatLoadsTheSavedFormatAndReturnsTheNewOne() {
        HostView view = open("hrptmc_setdataformat", "{\"fieldInfo\":\"{\\\"dataFormat\\\":{\\\"nullRule\\\":\\\"zero\\\",\\\"decimalDigits\\\":2}}\"}");
        // decimalDigits 2 loads into the form as a BigDecimal.
        assertEquals(new BigDecimal(2), view.getModel().getValue("decimaldigits"));
        view.getModel().setValue("decimaldigits", 3);
        view.invokeOperation("enter");
        FieldInfo field = JSON.parseObject((String) view.getReturnData(), FieldInfo.class);
        assertEquals(3, field.getDataFormat().getDecimalDigits());
        // nullRule has no field on the form, yet it comes back as saved.
        assertEquals("zero", field.getDataFormat().getNullRule());
    }

    @Test
    void dataFormatRefusesNegativeDecimalDigits() {
        HostView view = open("hrptmc_setdataformat", "{\"fieldInfo\":\"{}\"}");
        view.getModel().setValue("decimaldigits", -1);
        // -1 decimal digits makes enter fail: nothing is returned and the dialog stays open.
        assertFalse(view.invokeOperation("enter").isSuccess());
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
    }

    /**
     * Two sortable fields as JSON text; each imageKey becomes the field type once that field is
     * chosen.
     */
    static final String FIELD_LIST = "\"[{\\\"value\\\":\\\"deptnumber\\\",\\\"imageKey\\\":\\\"text\\\"},{\\\"value\\\":\\\"entrydate\\\",\\\"imageKey\\\":\\\"date\\\"}]\"";

    @Test
    void fieldSortPreselectsTheSortAndReturnsTheChosenField() {
        HostView view = open("hrptmc_setfieldsort", "{\"operateArea\":\"row\",\"fieldList\":" + FIELD_LIST
                + ",\"fieldInfo\":\"{\\\"groupName\\\":{\\\"fieldSortInfo\\\":{\\\"number\\\":\\\"deptnumber\\\",\\\"sort\\\":\\\"asc\\\"}}}\"}");
        // The saved sort field is preselected from the row field's group name.
        assertEquals("deptnumber", view.getModel().getValue("field"));
        view.getModel().setValue("field", "entrydate");
        view.invokeOperation("enter");
        FieldInfo field = JSON.parseObject((String) view.getReturnData(), RowFieldInfo.class).getGroupName();
        // Choosing a field sets sort to field. The chosen field's imageKey, date, becomes
        // fieldType, and the saved direction asc is kept.
        assertEquals("field", field.getSort());
        assertEquals("entrydate", field.getFieldSortInfo().getNumber());
        assertEquals("asc", field.getFieldSortInfo().getSort());
        assertEquals("date", field.getFieldSortInfo().getFieldType());
    }

    @Test
    void fieldSortWithoutAChosenFieldStaysOpen() {
        HostView view = open("hrptmc_setfieldsort", "{\"fieldList\":" + FIELD_LIST + ",\"fieldInfo\":\"{}\"}");
        view.invokeOperation("enter");
        // With no field chosen, enter returns nothing and the dialog stays open.
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
    }

    @Test
    void displaySchemeEntrySeedsTheControlAndReturnsTheSavedEntry() {
        HostView view = open("hrptmc_rptdisscmety", "{\"reportStatus\":\"VIEW\",\"freeze\":{\"col\":1},\"rptDisplaySchemeEtyInfo\":\"{\\\"seq\\\":2}\"}");
        List<String> events = Host.drain();
        // The first event seeds the custom control with the entry, the freeze settings and the
        // report status.
        assertTrue(events.get(0).contains("\"ety\":{") && events.get(0).contains("\"seq\":2") && events.get(0).contains("\"freeze\":{\"col\":1},\"status\":\"VIEW\""));
        // saveData from the control both returns the parsed entry and closes the dialog.
        view.customEvent("customcontrolap", "saveData", "{\"seq\":2,\"name\":{\"zh_CN\":\"按部门\"},\"rows\":[{\"fieldAlias\":\"dept\"}]}");
        RptDisplaySchemeEtyInfo entry = (RptDisplaySchemeEtyInfo) view.getReturnData();
        assertEquals("按部门", entry.getName().getLocaleValue());
        assertEquals("dept", entry.getRows().get(0).getFieldAlias());
        assertTrue(view.isClosed());
    }

    @Test
    void displaySchemeEntryCancelClosesWithoutData() {
        HostView view = open("hrptmc_rptdisscmety", "{\"rptDisplaySchemeEtyInfo\":\"{}\"}");
        // cancelEdit closes the dialog without any return data.
        view.customEvent("customcontrolap", "cancelEdit", null);
        assertNull(view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void customSortMovesTheSelectedRowAndAMoveWithoutOneIsRefused() {
        HostView view = open("hrptmc_setcustomsort", "{\"operateArea\":\"column\",\"anObjId\":\"910\",\"fieldInfo\":"
                + "\"{\\\"numberAlias\\\":\\\"emp.status\\\",\\\"number\\\":\\\"emp.status\\\",\\\"entityNumber\\\":\\\"demo_employee\\\"}\"}");
        Host.drain();
        view.invokeOperation("moveentryup");
        // Moving a row with none selected only shows a tip.
        assertTrue(Host.drain().get(0).contains("\"tip\""));
        // Starting from 1, 2, 3: row 0 moved down gives 2, 1, 3, then row 2 moved up gives 2, 3,
        // 1.
        view.rowClick("entryentity", 0);
        view.invokeOperation("moveentrydown");
        view.rowClick("entryentity", 2);
        view.invokeOperation("moveentryup");
        view.invokeOperation("enter");
        FieldInfo field = JSON.parseObject((String) view.getReturnData(), FieldInfo.class);
        assertEquals(List.of("2", "3", "1"), field.getCustomSort().getValue());
    }

    /** The display schemes of a report (hrptmc_rptdispscm) on this scheme. */
    static HostView openDisplaySchemes(String scheme) {
        // The report config holds one empty work sheet, and toJSONString quotes the scheme so it
        // is passed as a string value.
        return open("hrptmc_rptdispscm", "{\"reportManageConfigInfo\":\"{\\\"workRpt\\\":[{}]}\",\"rptDisplaySchemeInfo\":" + JSON.toJSONString(scheme) + "}");
    }

    @Test
    void displaySchemesReopenWithTheirSwitchesOn() {
        HostView view = openDisplaySchemes("{\"enable\":\"1\",\"children\":[{\"seq\":1,\"name\":{\"zh_CN\":\"按部门\"},\"def\":\"1\"}]}");
        // def 1 reopens with row 0's default switch on, and enable 1 survives the round trip.
        assertEquals(true, view.getModel().getValue("default", 0));
        view.invokeOperation("enter");
        assertTrue(JSON.toJSONString(view.getReturnData()).contains("\"enable\":\"1\""));
    }

    @Test
    void aDuplicateSchemeNameIsShownAsAnErrorAndTheDialogStaysOpen() {
        HostView view = openDisplaySchemes("{\"children\":[{\"seq\":1,\"name\":{\"zh_CN\":\"按部门\"},\"def\":\"0\"}]}");
        // add opens the scheme-entry popup, whose save is played next through the runner.
        view.invokeOperation("add");
        Host.drain();
        // The new entry is named the same as the existing scheme.
        Runner.step(view, JSON.parseObject("{\"in\":\"hrptmc_rptdisscmety\",\"custom\":\"customcontrolap\",\"event\":\"saveData\","
                + "\"args\":\"{\\\"seq\\\":2,\\\"name\\\":{\\\"zh_CN\\\":\\\"按部门\\\"}}\"}"));
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("\"error\"") && event.contains("已存在同名的显示方案")));
        assertFalse(view.isClosed());
        // The duplicate is not added, so the list keeps its single row.
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
    }
}
