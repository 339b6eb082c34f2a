/*
 * Opens the app-menu picker from the example script with its steps removed, then clicks tree nodes
 * and entry rows and confirms. Clicking an app node loads that app's menus into the entry.
 * Confirming a free menu returns a map with the level, the menu, cloud and app ids and the report
 * id, and closes the picker. A cloud row or a menu bound to a page is refused with a tip, and the
 * picker stays open.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;

/**
 * The app-menu picker on the example's clouds, apps and menus.
 */
class HRBizMenuTreePluginTest {

    private static HostView open() throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/bizmenutree.json")));
        script.remove("steps");
        return Runner.open(script);
    }

    /**
     * Drains the row-click events so the first event after confirm is the confirm's own response.
     */
    private static void confirmRow(HostView view, int row) {
        view.rowClick("menuentryentity", row);
        Host.drain();
        view.click("confirm");
    }

    @Test
    void aFreeMenuOfAnAppIsReturnedWithTheReport() throws IOException {
        HostView view = open();
        // At first, row 0 is the cloud node and the entry holds only that row.
        assertEquals("HRCLOUD_bizcldid", view.getModel().getValue("treeid", 0));
        assertEquals(1, view.getModel().getEntryEntity("menuentryentity").size());
        view.treeNodeClick("menutreeview", "APP1_bizappid");
        // After the app is clicked, row 1 holds menu M1, which the confirm below picks.
        assertEquals(2, view.getModel().getEntryEntity("menuentryentity").size());
        confirmRow(view, 1);
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals("firmenunode", data.get("level"));
        assertEquals("M1", data.get("menuid"));
        assertEquals("HRCLOUD", data.get("cloudid"));
        assertEquals("APP1", data.get("appid"));
        assertEquals("2001", data.get("rptManageId"));
        assertTrue(view.isClosed());
    }

    @Test
    void aCloudRowAndAMenuWithAPageAreRefused() throws IOException {
        HostView view = open();
        confirmRow(view, 0);
        assertTrue(Host.drain().get(0).contains("请选择应用或菜单节点"));
        view.treeNodeClick("menutreeview", "APP1_bizappid");
        view.treeNodeClick("menutreeview", "M1");
        // M1's row carries the page hrpi_query, so confirming it must ask to unbind the page
        // first.
        assertEquals("hrpi_query", view.getModel().getValue("pagenum", 1));
        confirmRow(view, 1);
        assertTrue(Host.drain().get(0).contains("请先解绑菜单绑定的页面"));
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
    }
}
