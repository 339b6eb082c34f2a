/*
 * The host stand-in's runner, the program's start: reads a JSON script, seeds the store, opens a
 * form by id with custom params as the host does, plays the script's steps on it and prints, after
 * the opening and after each step, the events the host saw (one JSON object a line).
 *
 * Script: {"user": id, "org": id, "isv": developer, "data": {entity: [rows]} or "file.json" or a list
 * of both, "parents":
 * [{"form": formId, "pageId": id, "pageCache": {...}}, ...] (bare pages, each opened by the one
 * before, the last the form's opener), "form": formId, "pkId": id (the stored record it opens on),
 * "params": {...}, "status":
 * "ADDNEW"|"EDIT"|"VIEW", "steps": [step, ...]}. Steps: {"set": field, "value": v, "row": n},
 * {"op": key}, {"custom": control, "event": name, "args": text}, {"f7": field}, {"click": control},
 * {"treeNode": tree, "node": id}, {"select": tree, "nodes": [id, ...]}, {"search": box, "text": t},
 * {"rowClick": entry, "row": n}, {"hyperLink": entry, "field": key, "row": n}, {"answer": "Yes"|"No"|"Cancel"}, {"closed": formId, "data":
 * returned} (a shown form without a plug-in here closes), {"in": formId, ...} (the step acts on
 * that open child form), {"pageCache": {key: value}} (written into the form's page cache, as other
 * plug-ins of its page would), {"open": formId, "pkId": id, "params": {...}, "status": s} (another form
 * opens, the store as the steps left it, and the later steps act on it), and {"call": className, "method": name, "args": [json, ...]} (a service's
 * public method, each argument made from its JSON into the parameter's type; prints the JSON
 * result). A business exception thrown in a step prints as an error (code and message) and the run
 * goes on. Without "form" no form opens and only "call" steps apply.
 */
package kd.bos.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.isv.ISVService;

public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws IOException {
        JSONObject script = read(Path.of(args[0]));
        HostView view = open(script);
        print(view == null ? "start" : "open " + script.getString("form") + " (" + view.getFormShowParameter().getStatus() + ")");
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.containsKey("open")) {
                view = openForm(step.getString("open"), step, null);
            } else {
                step(view, step);
            }
            print(step.toJSONString());
        }
    }

    /** The script of this file, its data files (named beside it) read in. */
    public static JSONObject read(Path scriptPath) throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(scriptPath));
        JSONArray data = dataList(script.get("data"));
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof String) {
                data.set(i, JSON.parseObject(Files.readString(scriptPath.resolveSibling(data.getString(i)))));
            }
        }
        script.put("data", data);
        return script;
    }

    /** A script's data as a list: its rows and names of data files, or the one it gives. */
    private static JSONArray dataList(Object data) {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        JSONArray list = new JSONArray();
        list.add(data);
        return list;
    }

    private static void print(String title) {
        System.out.println("> " + title);
        Host.drain().forEach(System.out::println);
    }

    /** Starts afresh: seeds the store, sets the user and opens the script's form. */
    public static HostView open(JSONObject script) {
        Store.clear();
        HostView.closeAll();
        Host.drain();
        RequestContext.get().setCurrUserId(script.getLongValue("user"));
        RequestContext.get().setOrgId(script.getLongValue("org"));
        ISVService.setCurrentISV(script.getString("isv"));
        for (Object rows : dataList(script.get("data"))) {
            if (rows != null) {
                Store.seed((JSONObject) rows);
            }
        }
        if (script.getString("form") == null) {
            return null;
        }
        HostView parent = null;
        JSONArray parents = script.getJSONArray("parents");
        for (int i = 0; parents != null && i < parents.size(); i++) {
            JSONObject page = parents.getJSONObject(i);
            parent = HostView.openBare(page.getString("form"), page.getString("pageId"), parent);
            putPageCache(parent, page);
        }
        Host.drain();
        return openForm(script.getString("form"), script, parent);
    }

    /** Writes the JSON's "pageCache" entries into the page cache of the form (texts as they are). */
    private static void putPageCache(HostView view, JSONObject json) {
        JSONObject pageCache = json.getJSONObject("pageCache");
        if (pageCache != null) {
            IPageCache cache = view.getPageCache();
            pageCache.forEach((key, value) -> cache.put(key, value instanceof String ? (String) value : JSON.toJSONString(value)));
        }
    }

    /** Opens the form with the custom params, record (pkId) and status that the JSON gives. */
    private static HostView openForm(String formId, JSONObject form, HostView parent) {
        JSONObject params = form.getJSONObject("params");
        HostView view = new HostView(formId, params == null ? new JSONObject() : params, parent);
        ((BaseShowParameter) view.getFormShowParameter()).setPkId(form.get("pkId"));
        if (form.getString("status") != null) {
            view.getFormShowParameter().setStatus(OperationStatus.valueOf(form.getString("status")));
        }
        view.open();
        HRThreadExecutorService.awaitTasks();
        return view;
    }

    /** Calls a public method of the class (on a new instance unless static) and records its result; a business exception it throws goes on. */
    public static void call(String className, String methodName, JSONArray args) {
        try {
            Class<?> type = Class.forName(className);
            Method method = Arrays.stream(type.getMethods())
                    .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.size()).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no method " + methodName + " with " + args.size() + " arguments"));
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
            Host.record("result", "value", method.invoke(target, values));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof KDBizException) {
                throw (KDBizException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Plays one step on the form; the background tasks it started end with it. A business
     * exception that a plug-in or service throws is shown as an error, and the forms stay open.
     */
    public static void step(HostView view, JSONObject step) {
        try {
            play(view, step);
        } catch (KDBizException e) {
            Host.record("error", "code", e.getErrorCode().getCode(), "message", e.getMessage());
        }
        HRThreadExecutorService.awaitTasks();
    }

    private static void play(HostView view, JSONObject step) {
        if (step.containsKey("in")) {
            JSONObject childStep = new JSONObject(new HashMap<>(step));
            childStep.remove("in");
            play(HostView.find(step.getString("in")), childStep);
        } else if (step.containsKey("call")) {
            call(step.getString("call"), step.getString("method"), step.containsKey("args") ? step.getJSONArray("args") : new JSONArray());
        } else if (step.containsKey("set")) {
            view.setValue(step.getString("set"), step.get("value"), step.containsKey("row") ? step.getIntValue("row") : -1);
        } else if (step.containsKey("op")) {
            view.invokeOperation(step.getString("op"));
        } else if (step.containsKey("custom")) {
            view.customEvent(step.getString("custom"), step.getString("event"), step.getString("args"));
        } else if (step.containsKey("f7")) {
            view.openF7(step.getString("f7"));
        } else if (step.containsKey("click")) {
            view.click(step.getString("click"));
        } else if (step.containsKey("treeNode")) {
            view.treeNodeClick(step.getString("treeNode"), step.getString("node"));
        } else if (step.containsKey("select")) {
            view.selectNodes(step.getString("select"), step.getJSONArray("nodes").toJavaList(String.class));
        } else if (step.containsKey("search")) {
            view.search(step.getString("search"), step.getString("text"));
        } else if (step.containsKey("rowClick")) {
            view.rowClick(step.getString("rowClick"), step.getIntValue("row"));
        } else if (step.containsKey("hyperLink")) {
            view.hyperLinkClick(step.getString("hyperLink"), step.getString("field"), step.getIntValue("row"));
        } else if (step.containsKey("answer")) {
            view.answer(MessageBoxResult.valueOf(step.getString("answer")));
        } else if (step.containsKey("pageCache")) {
            putPageCache(view, step);
        } else if (step.containsKey("closed")) {
            view.closeShownForm(step.getString("closed"), plain(step.get("data")));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** JSON objects and arrays of a script as the plain maps and lists a form returns. */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            ((JSONObject) value).forEach((key, v) -> map.put(key, plain(v)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
