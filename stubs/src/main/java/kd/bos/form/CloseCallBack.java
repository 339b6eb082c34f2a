/*
 * Stand-in for the host platform's close callback: the plug-in of the opener whose closedCallBack
 * gets the child's return data (the plug-in itself, or the name of its class among the opener's
 * plug-ins), and the action id it is told.
 */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {

    private final AbstractFormPlugin plugin;

    private final String className;

    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin.getPluginName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.className = className;
        this.actionId = actionId;
    }

    /** The plug-in, or null when the callback names only its class. */
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
