/*
 * Holds the header values of a report definition as plain properties with no logic: organization
 * id, number, localized name and description, cloud id, analysis object id, a file data source
 * table name and a source report id.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表表头：管理组织、编码、名称、所属云、分析对象、描述、文件数据源临时表与来源报表
 */
public class ReportBillHeadInfo {

    /**
     * Primitive, so an unset organization reads as 0 rather than null.
     */
    private long createOrgId;

    private String number;

    private LocaleString name;

    private String cloudId;

    /**
     * Boxed, like srcRptId, so null can mark an id that was never set.
     */
    private Long anObjId;

    private LocaleString description;

    /**
     * Null unless set; nothing here checks that the named table exists.
     */
    private String fileSourceTableName;

    private Long srcRptId;

    public long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(long createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getFileSourceTableName() {
        return fileSourceTableName;
    }

    public void setFileSourceTableName(String fileSourceTableName) {
        this.fileSourceTableName = fileSourceTableName;
    }

    public Long getSrcRptId() {
        return srcRptId;
    }

    public void setSrcRptId(Long srcRptId) {
        this.srcRptId = srcRptId;
    }
}
