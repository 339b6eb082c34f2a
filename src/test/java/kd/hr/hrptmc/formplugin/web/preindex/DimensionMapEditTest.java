/*
 * Opens the dimension-map editor from examples/dimensionmap.json under its parent report page. The
 * test checks that the entry rows follow the preset index's params and that editing a row writes
 * the map back into the parent report's current sheet, after any map that was already there.
 * column reads one field from every entryentity row in order.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;

/**
 * The dimension map of one preset index (hrptmc_dimensionmapedit) under the dimension-map page of a
 * report page, as examples/dimensionmap.json opens it.
 */
class DimensionMapEditTest {

    private static List<String> column(HostView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    @Test
    void rowsFollowTheParamsAndReachTheReportPage() throws Exception {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/dimensionmap.json")));
        // Gives the parent's first work sheet a map for another index beforehand, so the edited
        // map must be appended after it rather than replace it.
        script.getJSONArray("parents").getJSONObject(0).getJSONObject("pageCache").getJSONObject("reportManageConfigInfo")
                .getJSONArray("workRpt").getJSONObject(0).put("dimMaps", JSON.parse("[{\"preIndexNumber\":\"kdhr_other\"}]"));
        HostView view = Runner.open(script);
        assertEquals(501L, ((DynamicObject) view.getModel().getValue("preindex")).getPkValue());
        assertEquals("kdhr_headcount", view.getModel().getValue("preindexnumber"));
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("comboItems") && event.contains("开始日期(必选)")));
        // The required params are cached on the parent page under a key that ends in the index
        // number.
        assertEquals("{\"startdate\":\"开始日期\"}", view.getParentView().getPageCache().get("requiredParamMapkdhr_headcount"));
        assertEquals(List.of("datetime", "string", "datescope"), column(view, "dimtype"));
        // Only the first row carries rule 1; the other rows show - as their rule.
        assertEquals(List.of("1", "-", "-"), column(view, "paramrule"));
        assertEquals(List.of("datetime", "string", "datescope"), column(view, "paramtype"));

        // Picking period for row 0 turns its dimtype into datescope and its rule into -, and the
        // change reaches the report page.
        view.getModel().setValue("preindexparam", "period", 0);
        assertEquals(List.of("datescope", "string", "datescope"), column(view, "dimtype"));
        // Finds the report page by form id and reads the maps of its current work sheet.
        List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(HostView.find("hrptmc_reportmanage"));
        assertEquals(List.of("kdhr_other", "kdhr_headcount"), dimMaps.stream().map(DimMapBo::getPreIndexNumber).collect(Collectors.toList()));
        DimMapEntryBo first = dimMaps.get(1).getDimMapEntryBos().get(0);
        assertEquals("period", first.getPreIndexParam());
        assertEquals("-", first.getParamRule());
        assertEquals("datescope", first.getDimType());
        // The new map also carries the preset index's name, not only its number.
        assertEquals("在职人数", dimMaps.get(1).getPreIndexName());
        assertTrue(view.getParentView().getPageCache().get("preindex_dimmap_temp").contains("kdhr_headcount"));
    }
}
