/*
 * Stand-in for the HR base platform's base of edit-form plug-ins; adds nothing to the host's
 * plug-in base here.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
