package kd.hr.hrptmc.business.anobj;

/**
 * 业务对象透视查询服务
 */
public class AnalyseObjectPivotService {
}
