package kd.hr.hrptmc.business.repdesign.field;

/**
 * 指标字段：汇总时按算法聚合或由聚合值计算，不参与分组
 */
public interface IndexField {

    /**
     * 是否显示为纵向占比（本组值占全部组合计的比例）
     */
    boolean getVerticalProportion();
}
