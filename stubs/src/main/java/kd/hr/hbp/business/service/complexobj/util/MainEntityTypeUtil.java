/*
 * Stand-in for the HR base platform's entity metadata helper, handed to the analysis-object
 * services.
 */
package kd.hr.hbp.business.service.complexobj.util;

public class MainEntityTypeUtil {
}
