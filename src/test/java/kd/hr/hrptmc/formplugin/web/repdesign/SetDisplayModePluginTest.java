/*
 * Tests the display mode form for an admin-org row field, opened through
 * RepDesignPopupPluginTest.open with all its params as JSON text. open puts the field, the rows,
 * the filters, the report config and the worksheet flag into params. The enter operation returns
 * the changed field as JSON, refuses tree mode with a tip, or closes with no data when nothing
 * changed. A field without saved settings gets tile and curdate.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * The display mode of an admin-org row field: tree mode and what refuses it.
 */
class SetDisplayModePluginTest {

    /**
     * The field is stored as tile with version date curdate, so setting tree counts as a change.
     */
    private static final String FIELD = "{\"groupName\":{\"numberAlias\":\"org\",\"type\":\"1\",\"complexType\":\"adminorg\","
            + "\"displayMode\":\"tile\",\"orgVersionDate\":\"curdate\"}}";

    /**
     * A required admin-org filter on the same field alias org; the refusal case with [] shows that
     * tree mode needs one.
     */
    private static final String ORG_FILTER = "[{\"fieldAlias\":\"org\",\"filterType\":\"adminorg\",\"mustInput\":true}]";

    /** Opens the form on the example's field with this report config, these filters and worksheets. */
    static HostView open(String reportConfig, String filters, boolean mulWorkRpt) {
        JSONObject params = new JSONObject();
        params.put("fieldInfo", FIELD);
        // rows holds the field itself as a one-element array.
        params.put("rows", "[" + FIELD + "]");
        params.put("filterBoList", filters);
        params.put("reportConfigInfo", reportConfig);
        params.put("mulWorkRpt", mulWorkRpt);
        return RepDesignPopupPluginTest.open("hrptmc_setdisplaymode", JSON.toJSONString(params));
    }

    @Test
    void treeModeIsReturnedWithTheVersionDate() {
        HostView view = open("{}", ORG_FILTER, false);
        view.getModel().setValue("displaymode", "tree");
        view.getModel().setValue("showdisable", true);
        view.invokeOperation("enter");
        // The return data is the field as JSON text, read back with SerializationUtils.
        RowFieldInfo field = SerializationUtils.fromJsonString((String) view.getReturnData(), RowFieldInfo.class);
        assertEquals("tree", field.getGroupName().getDisplayMode());
        assertEquals("curdate", field.getGroupName().getOrgVersionDate());
        assertTrue(field.getGroupName().getShowDisable());
        assertTrue(view.isClosed());
    }

    @Test
    void treeModeIsRefusedByATotalNoMandatoryOrgFilterOrSeveralWorksheets() {
        // Each case changes one thing from the accepted setup (total row on, no filter, or several
        // worksheets) and pairs it with text the tip must contain.
        Object[][] cases = {{"{\"total\":true}", ORG_FILTER, false, "总计行"}, {"{}", "[]", false, "行政组织筛选器"},
            {"{}", ORG_FILTER, true, "多工作表"}};
        for (Object[] refused : cases) {
            HostView view = open((String) refused[0], (String) refused[1], (boolean) refused[2]);
            view.getModel().setValue("displaymode", "tree");
            Host.drain();
            view.invokeOperation("enter");
            assertTrue(Host.drain().get(0).contains((String) refused[3]), (String) refused[3]);
            assertNull(view.getReturnData());
        }
    }

    @Test
    void unchangedValuesCloseWithoutData() {
        HostView view = open("{}", ORG_FILTER, false);
        view.invokeOperation("enter");
        assertTrue(view.isClosed());
        assertNull(view.getReturnData());
    }

    @Test
    void aFieldWithoutSavedSettingsTakesTheFormsDefaults() {
        // The field has only numberAlias, so tile and curdate come from the form's defaults, and
        // enter returns them although nothing was set.
        HostView view = RepDesignPopupPluginTest.open("hrptmc_setdisplaymode", "{\"fieldInfo\":\"{\\\"groupName\\\":{\\\"numberAlias\\\":\\\"org\\\"}}\","
                + "\"filterBoList\":\"[]\",\"reportConfigInfo\":\"{}\",\"mulWorkRpt\":false}");
        view.invokeOperation("enter");
        RowFieldInfo field = SerializationUtils.fromJsonString((String) view.getReturnData(), RowFieldInfo.class);
        assertEquals("tile", field.getGroupName().getDisplayMode());
        assertEquals("curdate", field.getGroupName().getOrgVersionDate());
    }
}
