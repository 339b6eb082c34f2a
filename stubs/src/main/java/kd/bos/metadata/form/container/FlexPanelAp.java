/*
 * Stand-in for the host platform's flex panel metadata: the controls it holds, in order.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Container> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    private int grow = 1;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        meta.put("grow", grow);
        meta.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return meta;
    }

    @Override
    public Container buildRuntimeControl() {
        Container container = new Container(getKey());
        items.forEach(item -> container.getItems().add(item.buildRuntimeControl()));
        return container;
    }
}
