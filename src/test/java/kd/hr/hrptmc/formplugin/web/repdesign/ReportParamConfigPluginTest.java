/*
 * Tests the report parameter form on examples/reportparam.json. open drops the script's steps and
 * merges the given rows over its data by entity name, so a test replaces whole entity lists. The
 * events drained right after opening show which controls were enabled or made visible. The first
 * test keeps the example as is. The second swaps in an entity-type analysis object that already
 * has an open extraction task, plus an app parameter that turns extraction on.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;

/**
 * The report parameters on the example's report (two worksheets, a virtual-entity analysis object).
 */
class ReportParamConfigPluginTest {

    /** Opens the example with these rows in place of the example's of the same entities. */
    static HostView open(String data) throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/reportparam.json")));
        script.remove("steps");
        // putAll replaces each named entity's list whole rather than adding rows, and {} leaves
        // the example unchanged.
        script.getJSONObject("data").putAll(JSON.parseObject(data));
        return Runner.open(script);
    }

    @Test
    void severalWorksheetsLockTheSchemeAndAVirtualObjectRefusesExtraction() throws IOException {
        HostView view = open("{}");
        List<String> opened = Host.drain();
        assertTrue(opened.contains("{\"event\":\"enable\",\"keys\":[\"enablescheme\"],\"enable\":false}"));
        assertTrue(opened.contains("{\"event\":\"visible\",\"keys\":[\"flexpanelap5\"],\"visible\":true}"));
        view.getModel().setValue("enableextract", true);
        // The tip is the second event after the change, and the form sets the value back to false.
        assertTrue(Host.drain().get(1).contains("不支持数据抽取"));
        assertEquals(false, view.getModel().getValue("enableextract"));
    }

    @Test
    void anObjectAlreadyExtractingIsWarnedOfAndThePanelFollowsTheAppParameter() throws IOException {
        HostView view = open("{\"hrptmc_analyseobject\":[{\"id\":3100000001,\"objecttype\":\"entity\"}],"
                + "\"hrptmc_anobjextract\":[{\"id\":71,\"anobj\":3100000001,\"openextract\":true}],"
                + "\"hrptmc_workrpt\":[{\"id\":51,\"rptmanage\":3000000001}],"
                + "\"bos_appparam\":[{\"id\":61,\"appid\":\"2VKJ94YEM7AU\",\"enablehrreportextract\":true}]}");
        List<String> opened = Host.drain();
        assertTrue(opened.contains("{\"event\":\"visible\",\"keys\":[\"flexpanelap5\"],\"visible\":false}"));
        // With a single worksheet and an entity object, no control is disabled on opening.
        assertTrue(opened.stream().noneMatch(event -> event.contains("\"enable\":false")));
        view.getModel().setValue("enableextract", true);
        // Here the tip only warns, and the value stays true.
        assertTrue(Host.drain().get(1).contains("已配置数据抽取任务"));
        assertEquals(true, view.getModel().getValue("enableextract"));
    }
}
