/*
 * Replays the reportpublish example to publish report 500 to an app menu, the report center and
 * the workbench, and to take each one offline. play runs a range of steps and returns the host
 * events they caused. shown, status and hasMenu then read which button became visible, the
 * report's publish status fields, and the app's menus. The steps field is set by open or by hand,
 * and play needs it set first. In these checks, status A goes with published and B with offline.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * Job 6 of the report designer (examples/reportpublish.json): publishing report 500 to an app menu,
 * the report center and the workbench, each offline, and the buttons that follow.
 */
class ReportDesignPublishTest {

    /**
     * JUnit makes a new instance for each test, so every test fills its own steps.
     */
    private JSONArray steps;

    private HostView open() throws IOException {
        JSONObject script = Runner.read(Path.of("examples", "reportpublish.json"));
        // remove returns the steps it takes out, so the opened script holds only the data.
        steps = (JSONArray) script.remove("steps");
        return Runner.open(script);
    }

    /** Plays the example's steps from..to (inclusive) and returns the events the host saw. */
    private List<JSONObject> play(HostView view, int from, int to) {
        // Draining first leaves only these steps' events for the final drain.
        Host.drain();
        IntStream.rangeClosed(from, to).forEach(i -> Runner.step(view, steps.getJSONObject(i)));
        return events();
    }

    private static List<JSONObject> events() {
        return Host.drain().stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    /** The keys the events last made visible. */
    private static List<String> shown(List<JSONObject> events) {
        // Only visible events that show a control count, and only the first key of each.
        return events.stream().filter(event -> "visible".equals(event.getString("event")) && event.getBooleanValue("visible"))
                .map(event -> event.getJSONArray("keys").getString(0)).collect(Collectors.toList());
    }

    private static String status(long rptManageId, String field) {
        return Store.load("hrptmc_reportmanage", rptManageId).getString(field);
    }

    private static boolean hasMenu(String formNumber) {
        // Looks in app APP1 for a menu with this form number under parent M1.
        return ((DynamicObjectCollection) Store.load("bos_devportal_bizapp", "APP1").get("menus")).stream()
                .anyMatch(menu -> formNumber.equals(menu.getString("formnumber")) && "M1".equals(menu.getString("parentid")));
    }

    @Test
    void appMenuPublishPicksTheMenuThenSavesAndPublishes_offlineAsksFirst() throws IOException {
        HostView view = open();
        List<JSONObject> events = play(view, 0, 3);
        assertEquals("A", status(500L, "publishstatus"));
        assertTrue(hasMenu("emp_salary_rpt"));
        // After publishing, the offline button is the one shown, and an ECS event names
        // HRPTMCRepPubECSService.
        assertEquals(List.of("offlineapp"), shown(events));
        assertTrue(events.stream().anyMatch(event -> "ecs".equals(event.getString("event"))
                && "HRPTMCRepPubECSService".equals(event.getString("service"))));

        view.invokeOperation("offline");
        // Answering No keeps the app publish. Only Yes takes it offline, removes the menu and
        // shows the publish button again.
        view.answer(MessageBoxResult.No);
        assertEquals("A", status(500L, "publishstatus"));
        view.invokeOperation("offline");
        view.answer(MessageBoxResult.Yes);
        assertEquals("B", status(500L, "publishstatus"));
        assertFalse(hasMenu("emp_salary_rpt"));
        assertEquals(List.of("publishapp"), shown(events()));
    }

    @Test
    void aPublishThatFirstAsksAboutTheDisplaySchemeStillPublishesOnYes() throws IOException {
        JSONObject saveScript = Runner.read(Path.of("examples", "reportsave.json"));
        JSONObject script = Runner.read(Path.of("examples", "reportpublish.json"));
        // The save example's second data entry is added to the publish data, and its step 2 runs
        // before publishing.
        script.getJSONArray("data").add(saveScript.getJSONArray("data").get(1));
        steps = (JSONArray) script.remove("steps");
        HostView view = Runner.open(script);
        Runner.step(view, saveScript.getJSONArray("steps").getJSONObject(2));
        // Publishing first asks about the display scheme change; on Yes it still publishes.
        assertTrue(play(view, 0, 3).stream().anyMatch(event -> "saveDisplaySchemeChange".equals(event.getString("callBackId"))));
        view.answer(MessageBoxResult.Yes);
        assertEquals("A", status(500L, "publishstatus"));
    }

    @Test
    void reportCenterOfflineAsksWhileUsersHavePermissionsElseRunsAtOnce() throws IOException {
        HostView view = open();
        play(view, 0, 3);
        // Steps 4 to 6 publish to the report center: the offline button shows and the status is A.
        assertEquals(List.of("offlinerpt"), shown(play(view, 4, 6)));
        assertEquals("A", status(500L, "publishrptstatus"));

        List<JSONObject> events = play(view, 7, 7);
        // Step 7 asks first while the status is still A. Step 8 then takes the report offline,
        // shows the publish button and disables permission scheme 21.
        assertTrue(events.stream().anyMatch(event -> "callback_rpt_center_offline".equals(event.getString("callBackId"))));
        assertEquals("A", status(500L, "publishrptstatus"));
        assertEquals(List.of("saveandpublishrpt"), shown(play(view, 8, 8)));
        assertEquals("B", status(500L, "publishrptstatus"));
        assertEquals("0", Store.load("hrptmc_rptpermscheme", 21L).getString("enable"));

        // With the scheme disabled, publishing again and going offline at step 7 no longer asks,
        // and the status is B at once.
        play(view, 4, 6);
        events = play(view, 7, 7);
        assertFalse(events.stream().anyMatch(event -> "confirm".equals(event.getString("event"))));
        assertEquals("B", status(500L, "publishrptstatus"));
    }

    @Test
    void workbenchOfflineIsRefusedWhileACardUsesTheSheet() throws IOException {
        HostView view = open();
        // Steps 11 to 12 publish to the workbench. Step 13 is refused with an error and the status
        // stays A.
        assertEquals(List.of("offlinework"), shown(play(view, 11, 12)));
        assertEquals("A", status(500L, "publishworkstatus"));
        List<JSONObject> events = play(view, 13, 13);
        assertTrue(events.stream().anyMatch(event -> "error".equals(event.getString("event"))));
        assertEquals("A", status(500L, "publishworkstatus"));

        HostView report600 = ReportManageEditPluginTest.openReport(600L);
        // play ends with a drain, so this drain holds only the events of opening report 600.
        assertTrue(shown(events()).contains("offlinework"));
        // Report 600 can go offline from the workbench: its status becomes B and the publish
        // button shows.
        report600.invokeOperation("offlinework");
        assertEquals("B", status(600L, "publishworkstatus"));
        assertEquals(List.of("saveandpublishwork"), shown(events()));
    }
}
