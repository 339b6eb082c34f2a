package kd.hr.hrptmc.common.constant.preindex;

import java.util.Arrays;
import java.util.Collection;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

/**
 * 预置指标常量
 */
public interface PresetIndexConstants {

    /**
     * 指标（度量）的值类型，不作为维度对应预置指标参数
     */
    Collection<String> TARGET_VALUE_TYPE = Arrays.asList(DataTypeEnum.INTEGER.getDataTypeKey(), DataTypeEnum.LONG.getDataTypeKey(),
            DataTypeEnum.BIGDECIMAL.getDataTypeKey());
}
