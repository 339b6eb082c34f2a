package kd.hr.hrptmc.business.repdesign.jump;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * 报表跳转配置：hrptmc_rptjumpconfig 的记录（workrpt、config 跳转配置JSON）
 */
public class ReportJumpConfigService {

    private static final ReportJumpConfigService INSTANCE = new ReportJumpConfigService();

    public static ReportJumpConfigService getInstance() {
        return INSTANCE;
    }

    public List<ReportJumpConfigBo> queryReportJumpConfig(Long workRptId) {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptjumpconfig").query("config", new QFilter[] {new QFilter("workrpt", "=", workRptId)}))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), ReportJumpConfigBo.class)).collect(Collectors.toList());
    }

    /**
     * 配置了跳转的字段，其表头设为超链接
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfigInfo, ReportInfo reportInfo) {
        if (reportConfigInfo.getReportJumpConfigList() == null || reportInfo.getHead() == null) {
            return;
        }
        Set<String> jumpFields = reportConfigInfo.getReportJumpConfigList().stream().map(ReportJumpConfigBo::getFieldAlias)
                .collect(Collectors.toSet());
        visit(reportInfo.getHead().getHf(), head -> head.setHl(jumpFields.contains(head.getCodeAlias())));
    }

    private static void visit(List<ReportHeadRowInfo> heads, Consumer<ReportHeadRowInfo> consumer) {
        if (heads != null) {
            heads.forEach(head -> {
                consumer.accept(head);
                visit(head.getChildren(), consumer);
            });
        }
    }
}
