/*
 * Copies a report's analysis object from a dialog. Copying runs only on "enter", when the
 * page-cache "option" is "ok" and the copy policy is "copy". In that case the source analysis
 * object is duplicated and a ReportBillHeadInfo that points at the new object is returned to the
 * parent. copyAnObj picks a unique name and number with recursive helpers that query for existing
 * rows. In a new transaction it gathers the source's join entities, query fields, relations,
 * calculated fields, sidebars, pivot settings and group fields, clears their ids, and passes them
 * as JSON option variables to a locally invoked "save". Any failure rolls back and yields 0, which
 * ends the flow.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjSideBarService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.common.util.ReportCommonUtils;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjCopyProcessor;

public final class ReportCopyEditPlugin extends HRDataBaseEdit implements ReportManageConstants {

    private static final Log LOGGER = LogFactory.getLog(ReportCopyEditPlugin.class);

    /**
     * Key of the combo field that beforeDoOperation tests. propertyChanged keeps it in step with
     * the "copypolicy2" checkbox.
     */
    private static final String AN_OBJ_COPY_POLICY = "copypolicy";

    private static final String COPY_POLICY = "copy";

    private static final String OP_ENTER = "enter";

    /**
     * Page-cache keys. They are only read in this class, never written.
     */
    private static final String PAGE_CACHE_SRCRPTID = "srcRptId";

    private static final String PAGE_CACHE_OPTION = "option";

    /**
     * The digit characters that lastNumberIncrement uses to recognise a trailing number.
     */
    private final List<Character> numberCharList = Stream.of('0', '1', '2', '3', '4', '5', '6', '7', '8', '9').collect(Collectors.toList());

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String anObjCopyPolicy = (String) this.getModel().getValue(AN_OBJ_COPY_POLICY);
        // With the "origin" policy, or without the cached "ok", nothing here runs, and the dialog
        // returns no header data from this plugin.
        if (OP_ENTER.equals(operate.getOperateKey()) && "ok".equals(this.getPageCache().get(PAGE_CACHE_OPTION))
                && COPY_POLICY.equals(anObjCopyPolicy)) {
            // 1. 复制分析对象
            Long originalAnObjId = getOriginalAnObjId();
            // 复制分析对象，获取复制后的分析对象id
            long newAnObjId = this.copyAnObj(originalAnObjId);
            // 复制失败，不再继续操作
            if (newAnObjId == 0L) {
                // No data is returned to the parent. The cause has already been logged inside
                // copyAnObj.
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("复制分析对象失败。",
                        "ReportCopyEditPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
                return;
            }

            ReportBillHeadInfo reportBillHeadInfo = new ReportBillHeadInfo();
            // 管理组织
            DynamicObject orgDy = (DynamicObject) this.getModel().getValue("createorg");
            reportBillHeadInfo.setCreateOrgId(orgDy.getLong("id"));
            reportBillHeadInfo.setNumber((String) this.getModel().getValue("number"));
            reportBillHeadInfo.setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
            // 云
            reportBillHeadInfo.setCloudId((String) this.getModel().getDataEntity().getDynamicObject("cloud").getPkValue());
            // 新分析对象id
            reportBillHeadInfo.setAnObjId(newAnObjId);
            // 备注
            reportBillHeadInfo.setDescription(LocaleStringUtils.getLocaleString(this.getModel().getValue("description")));
            // 来源报表id
            String srcRptId = this.getPageCache().get(PAGE_CACHE_SRCRPTID);
            // The cached source report id is a string. It is parsed only when non-empty and is
            // otherwise left unset.
            if (StringUtils.isNotEmpty(srcRptId)) {
                reportBillHeadInfo.setSrcRptId(Long.parseLong(srcRptId));
            }
            // 回写表头数据
            this.getView().returnDataToParent(reportBillHeadInfo);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String prop = args.getProperty().getName();
        // The checkbox maps to the combo value: true sets "copy" and false sets "origin".
        if (HRStringUtils.equals(prop, "copypolicy2")) {
            this.getModel().setValue(AN_OBJ_COPY_POLICY,
                    (boolean) args.getChangeSet()[0].getNewValue() ? "copy" : "origin");
        }
    }

    /**
     * 获取弹窗配置的基础数据里的分析对象id
     *
     * @return 分析对象id
     */
    private Long getOriginalAnObjId() {
        // The parameter is expected to be the JSON of a ReportBillHeadInfo. Only its analysis
        // object id is used.
        Object billHead = this.getView().getFormShowParameter().getCustomParam("billHeadInfo");
        ReportBillHeadInfo reportBillHeadInfo =
                SerializationUtils.fromJsonString(billHead.toString(), ReportBillHeadInfo.class);
        return reportBillHeadInfo.getAnObjId();
    }

    /**
     * 复制分析对象，保存为新的分析对象
     *
     * @param copyId 源分析对象id
     * @return 新分析对象id，失败时为0
     */
    private long copyAnObj(Long copyId) {
        // 源分析对象
        DynamicObject anObjDy = AnalyseObjectService.getInstance().loadAnObjDy(copyId);
        // 修改分析对象名称，源名称加后缀，防止重复
        ILocaleString name = anObjDy.getLocaleString("name");
        // A new name and number are derived before the transaction opens. Both helpers start at
        // stage 0, which appends a copy suffix.
        name = this.getNewAnObjName(name, 0);
        // 修改分析对象number
        String number = anObjDy.getString("number");
        number = this.getNewAnObjNumber(number, 0);

        // requiresNew gives the copy its own transaction. The markRollback in the catch block
        // therefore undoes only the writes made here.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 分析对象模型
                HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper("hrptmc_analyseobject");
                // 创建新分析对象
                DynamicObject newAnObjDy = anObjHelper.generateEmptyDynamicObject();

                newAnObjDy.set("name", name);
                newAnObjDy.set("number", number);
                newAnObjDy.set("description", anObjDy.get("description"));
                // 点复制，默认生效
                newAnObjDy.set("enable", "1");
                // 当前人是新对象的创建者
                newAnObjDy.set("creator", RequestContext.get().getCurrUserId());
                // 拷贝，没有改变的属性
                newAnObjDy.set("objecttype", anObjDy.get("objecttype"));
                newAnObjDy.set("datafilter", anObjDy.get("datafilter"));
                newAnObjDy.set("queryscheme", anObjDy.get("queryscheme"));
                // 侧边栏
                newAnObjDy.set("sidebar", anObjDy.get("sidebar"));

                AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
                // 1. 源对象关联单据 JoinEntityBo
                List<JoinEntityBo> joinEntities = anObjService.queryAndAssembleJoinEntities(copyId);
                // 2. 源对象查询字段 QueryFieldBo
                List<QueryFieldBo> queryFields = anObjService.queryAndAssembleQueryFields(copyId);
                // 3. 源对象实体关联 EntityRelationBo
                List<EntityRelationBo> entityRelations = anObjService.queryAndAssembleEntityRelations(copyId);
                // 4. 源对象计算字段 CalculateFieldBo
                List<CalculateFieldBo> calculateFields =
                        CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(copyId, false);
                // 5. 源对象侧边栏 AnObjSideBar
                List<AnObjSideBar> sideBars = AnObjSideBarService.getInstance().getSideBars(copyId);
                // Only sidebars of type "groupField" are renumbered, consecutively and in list
                // order. Types [groupField, other, groupField] get indexes 0 and 1.
                int index = 0;
                for (AnObjSideBar sideBar : sideBars) {
                    String type = sideBar.getType();
                    if (HRStringUtils.equals(type, "groupField")) {
                        sideBar.setGroupFieldIndex(index++);
                    }
                }
                // 6. 源分析对象透视表
                List<AnObjPivotBo> anObjPivotConfigs = AnalyseObjectService.getInstance().getAnObjPivotConfigMsg(copyId);
                // Every pivot row shares the dimension of the first row. Values and indexes are
                // deduplicated and comma-joined, so values A, B, A become "A,B".
                if (!anObjPivotConfigs.isEmpty()) {
                    // 透视维度
                    String pivotDim = anObjPivotConfigs.get(0).getPivotDim();
                    newAnObjDy.set("pivotdim", pivotDim);
                    // 透视维度值(多选)
                    String dimValueStr = anObjPivotConfigs.stream().map(AnObjPivotBo::getPivotDimVal).distinct().collect(Collectors.joining(","));
                    newAnObjDy.set("pivotdimval", dimValueStr);
                    // 下标
                    String selectIndexStr = anObjPivotConfigs.stream().map(AnObjPivotBo::getPivotIndex).distinct().collect(Collectors.joining(","));
                    newAnObjDy.set("pivotindex", selectIndexStr);
                }
                // 源对象分组字段
                List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(copyId, queryFields);
                // 清除各数据的id
                AnObjCopyProcessor.clearDataId(joinEntities, queryFields, entityRelations, calculateFields, sideBars,
                        anObjPivotConfigs, groupFields);

                // 服务端调save操作，在OperateOption中传入复制后的各项JSON数据
                OperationServiceImpl opImpl = new OperationServiceImpl();
                // The child data is not placed on newAnObjDy. It travels as JSON strings in option
                // variables under these keys, together with the source id as "copyId" and flags to
                // skip permission checks.
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("joinEntities", SerializationUtils.toJsonString(joinEntities));
                operateOption.setVariableValue("queryFields", SerializationUtils.toJsonString(queryFields));
                operateOption.setVariableValue("entityRelations", SerializationUtils.toJsonString(entityRelations));
                operateOption.setVariableValue("calculateFields", SerializationUtils.toJsonString(calculateFields));
                operateOption.setVariableValue("copyId", String.valueOf(copyId));
                operateOption.setVariableValue("sideBar", SerializationUtils.toJsonString(sideBars));
                //分组和排序
                operateOption.setVariableValue("cache_group_fields", SerializationUtils.toJsonString(groupFields));
                // 跳过权限校验
                operateOption.setVariableValue("ishasright", "true");
                // 跳过数据级别权限校验
                operateOption.setVariableValue("skipCheckDataPermission", "true");

                // 本地调用保存操作
                OperationResult operationResult = opImpl.localInvokeOperation(
                        "save",
                        new DynamicObject[]{newAnObjDy},
                        operateOption);
                // A failed save throws a KDBizException that carries the validation message. The
                // catch block below turns it into a rollback and a return value of 0.
                if (!operationResult.isSuccess()) {
                    throw new KDBizException(String.format(ResManager.loadKDString("保存失败: %s。",
                            "ReportCopyEditPlugin_1",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]),
                            operationResult.getValidateResult().getMessage()));
                }
                // 返回复制后的新分析对象id
                return (long) operationResult.getSuccessPkIds().get(0);
            } catch (Exception exception) {
                // Every exception takes this path: it is logged and returns 0, the value
                // beforeDoOperation tests for.
                txHandle.markRollback();
                LOGGER.error(exception);
                return 0L;
            }
        }
    }

    /**
     * 获取分析对象新名称
     *
     * @param name
     * @param index
     * @return 新分析对象名称
     */
    private ILocaleString getNewAnObjName(ILocaleString name, int index) {
        // Works in three stages set by index. Stage 0 appends the localized "_复制" to non-empty
        // zh_CN and zh_TW values and "_copy" to other enabled languages. Stages 1 to 10 increment
        // the trailing number. Past 10 a random string is used. The method recurses with index+1
        // while the name exists, so "销售" becomes "销售_复制", then "销售_复制1", then "销售_复制2".
        String randomString = "";
        if (index == 0) {
            String suffixZhCN = ResManager.loadKDString("_复制", "ReportCopyEditPlugin_2",
                    "hrmp-hrptmc-formplugin", new Object[0]);
            if (HRStringUtils.isNotEmpty(name.getLocaleValue_zh_CN())) {
                String newZhCNValue = name.getLocaleValue_zh_CN() + suffixZhCN;
                // cutString keeps the last 50 characters, so the suffix survives and the start of
                // the name is dropped.
                newZhCNValue = this.cutString(newZhCNValue, 50);
                name.setLocaleValue_zh_CN(newZhCNValue);
            }
            if (HRStringUtils.isNotEmpty(name.getLocaleValue_zh_TW())) {
                String newTWValue = name.getLocaleValue_zh_TW() + suffixZhCN;
                newTWValue = this.cutString(newTWValue, 50);
                name.setLocaleValue_zh_TW(newTWValue);
            }
        } else if (index > 10) {
            // getRandomString(30) returns 29 characters. The same value is used for both Chinese
            // locales and, further down, for every non-empty other language.
            randomString = this.getRandomString(30);
            name.setLocaleValue_zh_CN(randomString);
            name.setLocaleValue_zh_TW(randomString);
        } else {
            // A value with no trailing digits gets "1" appended, which turns stage 0's "_复制" into
            // "_复制1".
            String newZhCNVal = this.lastNumberIncrement(name.getLocaleValue_zh_CN());
            name.setLocaleValue_zh_CN(newZhCNVal);
            String newTWVal = this.lastNumberIncrement(name.getLocaleValue_zh_TW());
            name.setLocaleValue_zh_TW(newTWVal);
        }

        // 多语言
        List<EnabledLang> enabledLangList = InteServiceHelper.getEnabledLang();
        for (EnabledLang enabledLang : enabledLangList) {
            // zh_CN，zh_TW已单独处理
            if ("zh_CN".equals(enabledLang.getNumber()) || "zh_TW".equals(enabledLang.getNumber())) {
                continue;
            }
            // Languages with an empty value are left untouched at every stage.
            String itemVal = (String) name.getItem(enabledLang.getNumber());
            if (HRStringUtils.isNotEmpty(itemVal)) {
                if (index > 10 && HRStringUtils.isNotEmpty(randomString)) {
                    name.setItem(enabledLang.getNumber(), randomString);
                    continue;
                }
                String newItemVal;
                if (index == 0) {
                    // 暂无后缀_copy多语言
                    newItemVal = itemVal + "_copy";
                } else if (index > 10) {
                    break;
                } else {
                    newItemVal = this.lastNumberIncrement(itemVal);
                }
                // Other languages are capped at 150 characters, compared with 50 for the Chinese
                // values.
                newItemVal = this.cutString(newItemVal, 150);
                name.setItem(enabledLang.getNumber(), newItemVal);
            }
        }
        // 名称重复时重新获取名称
        HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper("hrptmc_analyseobject");
        // Only the value for the current language is checked for duplicates. The same mutated name
        // object is passed into the next attempt, so increments build on each other.
        if (anObjHelper.isExists(new QFilter[]{new QFilter("name", "=", name.getLocaleValue())})) {
            return this.getNewAnObjName(name, index + 1);
        }
        return name;
    }

    /**
     * 获取分析对象新number
     *
     * @param number
     * @param index
     * @return 新分析对象number
     */
    private String getNewAnObjNumber(String number, int index) {
        // Uses the same staging as the name: "_copy" at 0, trailing-number increments up to 10,
        // and a random 29-character string after that. The recursion passes the previous attempt
        // on, so "abc_copy" is followed by "abc_copy1" and then "abc_copy2".
        String newNumber;
        if (index == 0) {
            newNumber = number + "_copy";
        } else if (index > 10) {
            newNumber = this.getRandomString(30);
        } else {
            newNumber = this.lastNumberIncrement(number);
        }
        // 按开发商添加或去掉'kdhr_'前缀，防止重复添加
        newNumber = this.cutString(newNumber, 50 - "kdhr_".length());
        // The prefix is added when the ISV check passes and stripped otherwise. Checking
        // startsWith keeps later attempts from doubling or removing it twice.
        if (ReportCommonUtils.validateNumberByISVIsKD()) {
            if (!newNumber.startsWith("kdhr_")) {
                newNumber = "kdhr_" + newNumber;
            }
        } else {
            if (newNumber.startsWith("kdhr_")) {
                newNumber = newNumber.substring("kdhr_".length());
            }
        }
        // 编码重复时重新获取number
        HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper("hrptmc_analyseobject");
        if (anObjHelper.isExists(new QFilter[]{new QFilter("number", "=", newNumber)})) {
            return this.getNewAnObjNumber(newNumber, index + 1);
        }
        return newNumber;
    }

    /**
     * 截取字符串
     *
     * @param newValue
     * @param maxLen
     * @return java.lang.String
     */
    private String cutString(String newValue, int maxLen) {
        // The front of the string is dropped, not the end. "abcdef" with maxLen 4 gives a
        // beyondLen of 2 and returns "cdef".
        if (newValue.length() > maxLen) {
            int beyondLen = newValue.length() - maxLen;
            newValue = newValue.substring(beyondLen);
        }
        return newValue;
    }

    /**
     * 对字符串最后一个数字进行+1的操作，用于复制时的重命名功能
     *
     * @param str
     * @return java.lang.String
     */
    private String lastNumberIncrement(String str) {
        // Null and empty input are returned unchanged.
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        // 最后的"数字"
        List<Character> tailNumbers = Lists.newArrayListWithCapacity(10);
        // 数字前一位的索引
        int i;
        // Scans backwards over digits. The size check comes before each add, so at most 6 digits
        // are collected, which keeps parseInt inside int range. When the loop ends, i points at
        // the first character that was not collected.
        for (i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if (tailNumbers.size() > 5 || !this.numberCharList.contains(ch)) {
                break;
            }
            tailNumbers.add(ch);
        }
        if (tailNumbers.isEmpty()) {
            // With no trailing digit, "1" is appended: "copy" becomes "copy1".
            return str + '1';
        }
        Collections.reverse(tailNumbers);
        StringBuilder numberStr = new StringBuilder();
        tailNumbers.forEach(numberStr::append);
        int number = Integer.parseInt(numberStr.toString());
        // Leading zeros are lost: "a0099" becomes "a100". With more than 6 digits only the last 6
        // change, so "x1234567" becomes "x1234568".
        number += 1;
        // i is below zero only when the whole string was collected digits, so the result is just
        // the incremented number.
        if (i < 0) {
            return String.valueOf(number);
        }
        String substring = str.substring(0, i + 1);
        return substring + number;
    }

    /**
     * 生成随机字符串
     *
     * @param length
     * @return
     */
    private String getRandomString(int length) {
        // A random UUID string is 36 characters including hyphens. The substring returns length-1
        // characters, so length must not exceed 37.
        String uuid = UUID.randomUUID().toString();
        return uuid.substring(0, length - 1);
    }
}
