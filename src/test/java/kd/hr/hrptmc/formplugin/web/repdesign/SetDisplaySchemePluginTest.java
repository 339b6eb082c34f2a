/*
 * Replays a user's session on the display-scheme field picker, whose script comes from the example
 * file with its steps removed. The session moves two fields right, marks hc as default, searches
 * the right tree, moves org back left and confirms. The dialog then returns a serialized
 * DisplaySchemeInfo, and the test checks it per area: no row fields, gender as the column, and hc
 * as both index and default.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;

/**
 * The field picker of a display scheme on the example's rows, column and index.
 */
class SetDisplaySchemePluginTest {

    @Test
    void movedFieldsAndTheDefaultFlagMakeTheReturnedScheme() throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/setdisplayscheme.json")));
        // The steps are dropped, so the test plays its own actions on the opened view.
        script.remove("steps");
        HostView view = Runner.open(script);
        view.selectNodes("lefttree", List.of("hc", "gender"));
        view.invokeOperation("moveright");
        view.customEvent("righttree", "setDefault", "{\"id\":\"hc\",\"value\":true}");
        // Drains the events of the earlier actions so the next drain starts with the search's
        // response, which the index 0 below relies on.
        Host.drain();
        view.search("rightsearchap", "人数");
        assertTrue(Host.drain().get(0).contains("\"key\":\"righttree\",\"focusNode\":\"hc\""));
        view.selectNodes("righttree", List.of("org"));
        view.invokeOperation("moveleft");
        view.invokeOperation("enter");
        DisplaySchemeInfo scheme = SerializationUtils.fromJsonString((String) view.getReturnData(), DisplaySchemeInfo.class);
        assertEquals(Set.of(), scheme.getSelectedRowField());
        assertEquals(Set.of("gender"), scheme.getSelectedColField());
        assertEquals(Set.of("hc"), scheme.getSelectedIdxField());
        assertEquals(Set.of("hc"), scheme.getDefaultShowField());
        assertTrue(view.isClosed());
    }
}
