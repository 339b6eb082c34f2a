/*
 * Stand-in for the HR platform's entity metadata helper of analysis objects.
 */
package kd.hr.hbp.business.service.complexobj.util;

public class MainEntityTypeUtil {
}
