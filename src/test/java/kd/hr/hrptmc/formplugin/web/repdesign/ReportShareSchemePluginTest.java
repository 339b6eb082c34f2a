/*
 * Tests the scheme share form, opened with a script built in place: three users, scheme 1001
 * stored as shared, and report 2001. Saving returns the scheme id and the picked user ids. It sets
 * the scheme's shared mark by whether any user was picked, so saving with no user turns the mark
 * false.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * The scheme share form: the user pick list, the new record and the shared mark of the scheme.
 */
class ReportShareSchemePluginTest {

    static HostView open() {
        return Runner.open(JSON.parseObject("{\"user\":1,\"form\":\"hrptmc_sharescheme\",\"params\":{\"schemeId\":\"1001\",\"rptManageId\":\"2001\"},"
                + "\"data\":{\"bos_user\":[{\"id\":1},{\"id\":2},{\"id\":3}],\"hrptmc_queryscheme\":[{\"id\":1001,\"isshared\":true}],"
                + "\"hrptmc_reportmanage\":[{\"id\":2001}]}}"));
    }

    @Test
    void sharingWithUsersMarksTheSchemeSharedAndReturnsTheUsers() {
        HostView view = open();
        assertEquals(1001L, ((DynamicObject) view.getModel().getValue("scheme")).getPkValue());
        assertEquals(2001L, ((DynamicObject) view.getModel().getValue("rptmanage")).getPkValue());
        // The form is opened as user 1, and only users 2 and 3 are offered.
        assertEquals(List.of(2L, 3L), view.openF7("userfield").stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        view.getModel().setValue("userfield", List.of(2, 3));
        view.invokeOperation("save");
        assertEquals(Map.of("id", "1001", "userIds", List.of(2L, 3L)), view.getReturnData());
        assertEquals(true, Store.load("hrptmc_queryscheme", 1001L).get("isshared"));
        // The save stores one share record.
        assertEquals(1, Store.query("hrptmc_sharescheme", List.of()).size());
    }

    @Test
    void sharingWithNoUserMarksTheSchemeNotShared() {
        HostView view = open();
        view.invokeOperation("save");
        assertEquals(Map.of("id", "1001", "userIds", List.of()), view.getReturnData());
        assertEquals(false, Store.load("hrptmc_queryscheme", 1001L).get("isshared"));
    }
}
