/*
 * Stand-in for the HR platform's query tracking log; hands on to the logger.
 */
package kd.hr.hbp.business.service.complexobj.tracker;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HRQueryLog {

    private static final Log LOG = LogFactory.getLog(HRQueryLog.class);

    public static void initTrackConfig(Long reportId) {
        LOG.info("track report {}", reportId);
    }

    public static void info(String message, Object... args) {
        LOG.info(message, args);
    }
}
