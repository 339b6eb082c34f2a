/*
 * Opens the user display-scheme list form for report 2001 over three seeded schemes, two of user 1
 * and one of user 2, and drives it with JSON steps through Runner.step. The tests check several
 * things: the tree lists only user 1's schemes, and saving a new default clears user 1's former
 * default but not user 2's. They also check that closing returns the ids deleted on the page, that
 * closing with changes asks before it closes, and that a duplicate display name is refused with a
 * tip naming it.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * A user's display schemes of a report (hrptmc_userdispscm), driven as the runner does.
 */
class DisplaySchemePluginTest {

    /**
     * Escaped twice so it survives both parsing the steps array and parsing the args string inside
     * a step.
     */
    private static final String SCHEME_11 = "{\\\"id\\\":\\\"11\\\",\\\"name\\\":{\\\"zh_CN\\\":\\\"按部门\\\"},\\\"def\\\":\\\"1\\\",\\\"seq\\\":0,"
            + "\\\"rows\\\":[],\\\"columns\\\":[]}";

    /**
     * The form opens for user 1 with report id 2001 passed as a JSON string in params. secondName
     * lets a test give scheme 12 the same name as scheme 11. Scheme 13 belongs to user 2 and is a
     * default, so it must stay out of the tree and keep its flag.
     */
    private static HostView open(String secondName) {
        return Runner.open(JSON.parseObject("{\"user\":1,\"form\":\"hrptmc_userdispscm\",\"params\":{\"data\":\"{\\\"id\\\":2001}\"},"
                + "\"data\":{\"hrptmc_userdispscm\":[{\"id\":11,\"user\":1,\"rptmanage\":2001,\"publishtype\":\"appMenu\",\"name\":\"按部门\","
                + "\"defaultscheme\":true},{\"id\":12,\"user\":1,\"rptmanage\":2001,\"publishtype\":\"appMenu\",\"name\":\"" + secondName
                + "\"},{\"id\":13,\"user\":2,\"rptmanage\":2001,\"publishtype\":\"appMenu\",\"name\":\"他人方案\",\"defaultscheme\":true}]}}"));
    }

    /**
     * The steps string must be a JSON array of step objects, and each step is played on the same
     * view in array order.
     */
    private static void play(HostView view, String steps) {
        JSONArray array = JSON.parseArray(steps);
        for (int i = 0; i < array.size(); i++) {
            Runner.step(view, array.getJSONObject(i));
        }
    }

    @Test
    void addSaveAsDefaultRenameDeleteAndCloseReturnTheDeletedIds() {
        HostView view = open("按职级");
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("addNodes") && event.contains("按部门") && event.contains("按职级")
                && !event.contains("他人方案")));
        play(view, "[{\"click\":\"btnadd\"},{\"custom\":\"customcontrolap\",\"event\":\"addScheme\",\"args\":\"" + SCHEME_11 + "\"},"
                + "{\"closed\":\"hrptmc_displayinfo\",\"data\":{\"name\":\"按司龄\",\"schemedesc\":\"司龄分段\"}},"
                + "{\"set\":\"defaultscheme\",\"value\":true},{\"op\":\"beforesave\"},"
                + "{\"custom\":\"customcontrolap\",\"event\":\"beforeSave\",\"args\":\"{\\\"rows\\\":[{\\\"fieldAlias\\\":\\\"workyears\\\"}]}\"}]");
        // The new scheme is taken as the fourth row of an unfiltered query, after the seeded rows
        // 11, 12 and 13.
        long newId = Store.query("hrptmc_userdispscm", List.of()).get(3).getLong("id");
        assertTrue(Store.load("hrptmc_userdispscm", newId).getString("schemeinfo").contains("workyears"));
        assertTrue(Store.load("hrptmc_userdispscm", newId).getBoolean("defaultscheme"));
        // Saving the new scheme as default cleared the flag on 11, user 1's former default, while
        // 13 of user 2 kept its flag.
        assertFalse(Store.load("hrptmc_userdispscm", 11L).getBoolean("defaultscheme"));
        assertTrue(Store.load("hrptmc_userdispscm", 13L).getBoolean("defaultscheme"));
        // Renames the new scheme through the info dialog, deletes it with a Yes answer, then
        // closes; closePage sends scheme 11 with def switched from 1 to 0.
        play(view, "[{\"click\":\"btnedit\"},{\"closed\":\"hrptmc_displayinfo\",\"data\":{\"name\":\"按司龄分段\"}},"
                + "{\"click\":\"btndelete\"},{\"answer\":\"Yes\"},{\"op\":\"close\"},"
                + "{\"custom\":\"customcontrolap\",\"event\":\"closePage\",\"args\":\"" + SCHEME_11.replace("\\\"1\\\"", "\\\"0\\\"") + "\"}]");
        assertNull(Store.load("hrptmc_userdispscm", newId));
        // The return data lists the deleted id only, as a string.
        assertEquals(List.of(String.valueOf(newId)), view.getReturnData());
        assertTrue(view.isClosed());
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("updateNode") && event.contains("\"id\":\"" + newId + "\"")
                && event.contains("按司龄分段")));
    }

    @Test
    void closingWithChangesAsksFirst() {
        HostView view = open("按职级");
        // The close operation alone does not close the page; the page must first answer with
        // closePage carrying its current scheme.
        view.invokeOperation("close");
        assertFalse(view.isClosed());
        play(view, "[{\"custom\":\"customcontrolap\",\"event\":\"closePage\",\"args\":\"{\\\"rows\\\":[{\\\"fieldAlias\\\":\\\"rank\\\"}]}\"}]");
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("CALLBACK_CHECK_DATA_CHANGE_CLOSE")));
        // A Yes answer to the data-change confirmation closes the page, and since nothing was
        // deleted the returned list is empty.
        play(view, "[{\"answer\":\"Yes\"}]");
        assertTrue(view.isClosed());
        assertEquals(List.of(), view.getReturnData());
    }

    @Test
    void aDuplicateDisplayNameIsRefusedNamingIt() {
        // Both schemes of user 1 now share one name, so saving scheme 11 must clash with 12.
        HostView view = open("按部门");
        play(view, "[{\"op\":\"beforesave\"},{\"custom\":\"customcontrolap\",\"event\":\"beforeSave\",\"args\":\"" + SCHEME_11 + "\"}]");
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("显示名称[按部门]已存在。")));
        // The refused save leaves schemeinfo of scheme 11 unset.
        assertNull(Store.load("hrptmc_userdispscm", 11L).get("schemeinfo"));
    }
}
