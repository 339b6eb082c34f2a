/*
 * Tests the new-report header dialog, opened through the runner with a script built in place and
 * the rows of examples/newreport-data.json as its data. fill picks analysis object 3100000001 by
 * clicking the field and closing the tree selector with that id, then sets name and number. The
 * enter operation then returns a ReportBillHeadInfo and sets the page cache option to ok, or shows
 * a tip and returns nothing. A view opened with a VIEW status and an existing header shows that
 * header read-only.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;

/**
 * The new-report header dialog on the example's clouds, reports and pages.
 */
class ReportNewEditPluginTest {

    /** Opens the form of the script with the example's data and these params. */
    static HostView open(String form, String params) throws IOException {
        // The script names user 1 and isv kd, and params is spliced in as raw JSON text, so it
        // must be a valid object.
        JSONObject script = JSON.parseObject("{\"user\":1,\"isv\":\"kd\",\"form\":\"" + form + "\",\"params\":" + params + "}");
        script.put("data", JSON.parseObject(Files.readString(Path.of("examples/newreport-data.json"))));
        return Runner.open(script);
    }

    static void fill(HostView view, String name, String number) {
        view.click("anobj");
        // Closing the selector with anObjId in its data fills the analysis object, as a user's
        // pick would.
        Runner.step(view, JSON.parseObject("{\"closed\":\"hrptmc_selanobjtreef7\",\"data\":{\"anObjId\":3100000001}}"));
        view.getModel().setValue("name", name);
        view.getModel().setValue("number", number);
    }

    @Test
    void aGoodHeaderIsReturnedAndMarksThePageOk() throws IOException {
        HostView view = open("hrptmc_newreport", "{\"focusCloudId\":\"HRCLOUD\",\"createorg\":\"1\"}");
        // Under focusCloudId HRCLOUD the cloud picker offers exactly one cloud.
        assertEquals(1, view.openF7("cloud").size());
        fill(view, "离职报表", "kdhr_rpt02");
        view.invokeOperation("enter");
        ReportBillHeadInfo head = (ReportBillHeadInfo) view.getReturnData();
        assertEquals("kdhr_rpt02", head.getNumber());
        assertEquals("HRCLOUD", head.getCloudId());
        assertEquals(3100000001L, head.getAnObjId());
        assertEquals(1L, head.getCreateOrgId());
        assertEquals("ok", view.getPageCache().get("option"));
    }

    @Test
    void aNameNeverSetIsAnEmptyMultilingualValue() throws IOException {
        HostView view = open("hrptmc_newreport", "{\"focusCloudId\":\"HRCLOUD\",\"createorg\":\"1\"}");
        fill(view, null, "kdhr_rpt02");
        view.invokeOperation("enter");
        assertTrue(((ReportBillHeadInfo) view.getReturnData()).getName().isEmpty());
    }

    @Test
    void badNumbersAreRefusedEachWithItsTip() throws IOException {
        HostView view = open("hrptmc_newreport", "{\"focusCloudId\":\"HRCLOUD\",\"createorg\":\"1\"}");
        fill(view, "离职报表", "kdhr_rpt01");
        // Each case pairs a refused number with text its tip must contain. The view is reused, so
        // only number changes between cases while name and analysis object stay filled.
        String[][] cases = {{"kdhr_rpt01", "已存在"}, {"kdhr_rpt-02", "仅支持"}, {"rpt02", "编码以kdhr_开头"},
            {"kdhr_rpt02_devportal", "_devportal"}, {"kdhr_rpt02_", "下划线开头或结尾"},
            {"kdhr_leave_report_2026_qx1", "不能超过25"}, {"kdhr_page01", "已被其他页面使用"}};
        for (String[] refused : cases) {
            view.getModel().setValue("number", refused[0]);
            Host.drain();
            view.invokeOperation("enter");
            // The first event after enter is the tip; the number is passed as the assertion
            // message so that a failing case names itself.
            assertTrue(Host.drain().get(0).contains(refused[1]), refused[0]);
        }
        // None of the cases left return data, so the dialog accepted none of these numbers.
        assertNull(view.getReturnData());
    }

    @Test
    void anExistingHeaderFillsTheFormReadOnly() throws IOException {
        HostView view = open("hrptmc_newreport", "{\"reportStatus\":\"VIEW\",\"billHeadInfo\":{\"createOrgId\":1,\"number\":\"kdhr_rpt01\","
                + "\"cloudId\":\"HRCLOUD\",\"anObjId\":3100000001,\"srcRptId\":3000000001}}");
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("kdhr_rpt01", view.getModel().getValue("number"));
        assertEquals("HRCLOUD", ((DynamicObject) view.getModel().getValue("cloud")).getPkValue());
        // The source report id is kept in the page cache as text.
        assertEquals("3000000001", view.getPageCache().get("srcRptId"));
    }
}
