/*
 * Builds the nested column-header tree of a report from its query parameters and the field-name
 * array of the query result, and offers helpers that read the finished tree. getHead picks a
 * layout code through getReportHeadConfig, then fills the top-level list in one of three ways:
 * handlerHeadList for layouts with column fields, a plain header-merge recursion, or the
 * row/column transposition parser. After that it locks frozen columns, marks drill-down heads,
 * sets each node's key to the index of its code alias in fieldNames, and copies dimension metadata
 * onto matching nodes. Field names pack dimension values and index aliases together with
 * Greek-letter separators, which getColFieldNames and getReportHeadRow4RowColTransposition split
 * apart again. Every method is static and works only on its arguments; the class keeps no state
 * apart from its logger.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * Only static helpers; the constants come from the implemented ReportManageConstants interface.
 */
public class ReportHeadUtils implements ReportManageConstants {

   /**
    * Used only for diagnostics in getColFieldNames and getHeadColumnSize.
    */
   private static final Log log = LogFactory.getLog(ReportHeadUtils.class);

   /**
    * Fills headList for layout codes "1" and "5", where column fields exist. The first pass turns
    * the leading dimension rows into fixed heads and counts how many leading fieldNames entries
    * they use (rowDimCount). The second pass collects the remaining rows as leaf heads. The column
    * values per level then come from setDimensionLvs, and they are nested bottom-up with copies of
    * the leaf heads under every innermost value.
    */
   private static void handlerHeadList(List<RowFieldInfo> rows, List<ReportHeadRowInfo> headList,
       Map<String, List<ReportStyleMapInfo>> styleMap, ReportHeadConfigInfo headConfigInfo,
       String[] fieldNames) {
      // A null or empty row list becomes an empty list so both loops simply do nothing.
      if (CollectionUtils.isEmpty(rows)) {
         rows = new ArrayList<>(10);
      }
      // ii is shared by both loops: the second loop continues at the row where the first one
      // stopped.
      int ii = 0;
      int rowDimCount = 0;
      int rowIdxCount = 0;
      List<ReportHeadRowInfo> leafHead = Lists.newArrayListWithCapacity(100);
      for (; ii < rows.size(); ii++) {
         RowFieldInfo rowFieldInfo = rows.get(ii);
         // The first row whose group type is "2" ends the dimension part; it and every later row
         // are treated as index rows whatever their own type.
         if ("2".equals(rowFieldInfo.getGroupName().getType())) {
            break;
         }
         ReportHeadRowInfo webTabHeadRowInfo =
               getReportHeadRowInfo(rowFieldInfo.getGroupName(), styleMap);
         // Each dimension row uses one result column, and a base-data group uses one more: a
         // base-data group adds 2 here, a plain one adds 1.
         rowDimCount++;
         if (rowFieldInfo.getGroupName().getBaseData()) {
            rowDimCount++;
         }
         // For merge type "1" the group itself is not counted: subtracting one cancels the
         // increment above and keeps only the base-data extra, if there is one.
         if ("1".equals(rowFieldInfo.getMergeType())) {
            rowDimCount -= 1;
            List<FieldInfo> childFieldInfos = rowFieldInfo._getChildFields();
            // When the first child is not of type "1", the whole merged group becomes a leaf head
            // under every column value. continue skips adding it to headList, and its children add
            // nothing to rowDimCount.
            if (!"1".equals(childFieldInfos.get(0).getType())) {
               leafHead.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
               continue;
            } else {
               // Otherwise each child becomes a sub-head of the group and is counted like a
               // dimension column, two for base data.
               for (FieldInfo childFieldInfo : rowFieldInfo._getChildFields()) {
                  webTabHeadRowInfo.addChildren(getReportHeadRowInfo(childFieldInfo, styleMap));
                  rowDimCount++;
                  if (childFieldInfo.getBaseData()) {
                     rowDimCount++;
                  }
               }
            }
         }
         headList.add(webTabHeadRowInfo);
      }
      // 剩余的指标行字段
      for (; ii < rows.size(); ii++) {
         // rowIdxCount is the number of index rows. getColFieldNames uses it as its step, because
         // consecutive field names differ only in their index part.
         leafHead.add(getReportHeadRow4HeaderMerge(rows.get(ii).getGroupName(), styleMap));
         rowIdxCount++;
      }
      // One list per column field, in column order. It stays empty when there are no columns or
      // when fieldNames is not longer than rowDimCount.
      List<List<FieldInfo>> dimensionLvs = Lists.newArrayListWithCapacity(10);
      setDimensionLvs(dimensionLvs, headConfigInfo.getColumns(), fieldNames, rowDimCount,
          rowIdxCount);
      List<ReportHeadRowInfo> childHead = Lists.newArrayListWithCapacity(100);
      // Builds from the innermost column level outward, so each level can copy the level below it
      // as its children. Example: level 1 values [X, Y] and level 0 values [A, B] give A→{X, Y}
      // and B→{X, Y}, each with its own copies of the leaf heads.
      for (int j = dimensionLvs.size() - 1; j >= 0; j--) {
         List<FieldInfo> dimensionLvJ = dimensionLvs.get(j);
         List<ReportHeadRowInfo> headLvJ = Lists.newArrayListWithCapacity(100);
         for (FieldInfo fieldInfo : dimensionLvJ) {
            ReportHeadRowInfo webTabHeadRowInfo =
                new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(),
                    fieldInfo.getDisplayName().getLocaleValue(), fieldInfo.getAlign(),
                    fieldInfo.getSummaryChar());
            // The alias differs from the display name only when setDimensionLvs replaced an
            // administrative-division id with its name. The node then keeps its code alias in
            // avId, and setReportHeadRowChildren builds child aliases from avId instead of the
            // name.
            if (!fieldInfo.getNumberAlias().equals(fieldInfo.getDisplayName().getLocaleValue())) {
               webTabHeadRowInfo.setAvId(webTabHeadRowInfo.getCodeAlias());
            }
            // Nodes of the innermost level, and any node carrying a summary char, get fresh leaf
            // heads as children. All other nodes get deep copies of the level below.
            if (!StringUtils.isNotEmpty(fieldInfo.getSummaryChar())
                && j != dimensionLvs.size() - 1) {
               setReportHeadRowChildren(webTabHeadRowInfo, childHead);
            } else {
               List<ReportHeadRowInfo> tempChildHead = new ArrayList<>(leafHead.size());
               leafHead.forEach(aLeafHead -> {
                  // Each parent needs its own instances because setChildHeadCodeAlias later
                  // rewrites their aliases in place. Heads with children are cloned, and plain
                  // leaves are rebuilt through getReportHeadRowInfo so they pick up their style.
                  if (aLeafHead.getHasChildren()) {
                     tempChildHead.add(aLeafHead.clone());
                  } else {
                     tempChildHead.add(getReportHeadRowInfo(aLeafHead.getCode(),
                         aLeafHead.getCodeAlias(), aLeafHead.getName(), aLeafHead.getAlign(),
                         aLeafHead.getSeparatorPrefix(), styleMap));
                  }
               });
               webTabHeadRowInfo.setChildren(tempChildHead);
            }
            // Only the outermost nodes start the alias rewrite. The rewrite goes down their whole
            // subtree, so every leaf alias ends up carrying its full column path.
            if (j == 0) {
               setChildHeadCodeAlias(webTabHeadRowInfo, webTabHeadRowInfo.getCodeAlias());
            }
            headLvJ.add(webTabHeadRowInfo);
         }
         // The finished level becomes the child source for the next, outer level. It is copied
         // first because headLvJ is cleared right after.
         childHead = new ArrayList<>(headLvJ);
         headLvJ.clear();
      }
      // childHead now holds the outermost column level and goes after the fixed row heads. With no
      // column levels it is empty and the leaf heads are dropped.
      headList.addAll(childHead);
   }

   public static List<ReportHeadRowInfo> getHead(ReportQueryParamInfo reportQueryParamInfo,
       String[] fieldNames) {
      ReportManageConfigInfo reportManageConfigInfo =
          reportQueryParamInfo.getReportManageConfigInfo();
      // The layout code chosen here decides which branch below builds the head.
      ReportHeadConfigInfo headConfigInfo = getReportHeadConfig(reportManageConfigInfo);
      List<RowFieldInfo> rows = headConfigInfo.getRows();
      List<ReportHeadRowInfo> headList = new ArrayList<>(10);
      String type = headConfigInfo.getType();
      Map<String, List<ReportStyleMapInfo>> styleMap = reportQueryParamInfo.getStyleMap();
      // Names of administrative divisions are loaded only when some row uses such a field.
      // Otherwise the map stays null; the transposition parser reads it only for codes found in
      // the list, so an empty list never touches it.
      List<String> adminDivisionList = FieldInfoUtil.getAdminDivisionList(rows);
      Map<String, String> adminDivisionMap = null;
      if (CollectionUtils.isNotEmpty(adminDivisionList)) {
         adminDivisionMap = AdminDivisionUtils.getAllAdminDivisionMap();
      }
      // "1" and "5" have column fields; "0" and "2" only mirror the row groups; "3" and "4" also
      // expand transposed rows from the field names.
      if ("1".equals(type) || "5".equals(type)) {
         handlerHeadList(rows, headList, styleMap, headConfigInfo, fieldNames);
      } else if ("0".equals(type) || "2".equals(type)) {
         // With no rows the head is empty, and the freeze, drill-down and key steps are skipped
         // too.
         if (CollectionUtils.isEmpty(rows)) {
            return headList;
         }
         for (RowFieldInfo rowFieldInfo : rows) {
            headList.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
         }
      } else if ("3".equals(type)) {
         if (CollectionUtils.isEmpty(rows)) {
            return headList;
         }
         // Merged rows are expanded into one head per matching field name; other rows keep their
         // group head without its nested fields.
         for (RowFieldInfo rowFieldInfo : headConfigInfo.getRows()) {
            if (rowFieldInfo._isMerge()) {
               getReportHeadRow4RowColTransposition(rowFieldInfo, fieldNames, headList, styleMap,
                   adminDivisionList, adminDivisionMap);
            } else {
               headList.add(getReportHeadRowInfo(rowFieldInfo.getGroupName(), styleMap));
            }
         }
      } else if ("4".equals(type)) {
         if (CollectionUtils.isEmpty(rows)) {
            return headList;
         }
         for (RowFieldInfo rowFieldInfo : headConfigInfo.getRows()) {
            // In the layout with both header merge and transposition, only rows of merge type "2"
            // are expanded from the field names; the rest use the header-merge tree.
            if ("2".equals(rowFieldInfo.getMergeType())) {
               getReportHeadRow4RowColTransposition(rowFieldInfo, fieldNames, headList, styleMap,
                   adminDivisionList, adminDivisionMap);
            } else {
               headList.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
            }
         }
      }
      // 冻结列
      if (null != reportManageConfigInfo.getReportConfig().getFreezeCol()
          && reportManageConfigInfo.getReportConfig().getFreezeCol().getIsFreeze()) {
         // Locks the first freeze top-level heads; the bound on headList.size() keeps a large
         // freeze count from going past the list.
         int freeze = reportManageConfigInfo.getReportConfig().getFreezeCol().getFreezeNum();
         for (int i = 0; i < freeze && i < headList.size(); i++) {
            headList.get(i).setLock(true);
         }
      }
      if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {
         // 处理表头下钻
         DrillingUtil.replaceDrilling(reportManageConfigInfo, headList, styleMap);
         // Runs after replaceDrilling so the drilling flags are set on the heads as replaced.
         handlerDrillingHead(reportManageConfigInfo, headList);
      }
      // 设置字段在查询结果中的下标
      List<ReportHeadRowInfo> finalHeadList = headList;
      // Sets each node's key to the index of the field name equal to its code alias. With
      // duplicates the last index wins, and nodes with no match keep their previous key.
      recursive(finalHeadList, info -> {
         for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals(info.getCodeAlias())) {
               info.setKey(i + "");
            }
         }
      });
      // Collectors.toMap throws IllegalStateException if two dimensions share a field alias.
      Map<String, DimensionFieldInfo> dimensionMap =
          reportManageConfigInfo.getAssignObj().getDimensionList().stream().collect(
              Collectors.toMap(AnObjFieldInfo::getFieldAlias, bo -> bo));
      recursive(finalHeadList, info -> {
         // Looks up the dimension by the number that FieldInfoUtil derives from the code alias, so
         // nodes whose aliases carry separators can still match their dimension.
         DimensionFieldInfo fieldInfo =
             dimensionMap.get(FieldInfoUtil.getNumber(info.getCodeAlias()));
         if (null != fieldInfo) {
            // The control type is mapped to a parameter type, which decides the values set below
            // and which of the later filter rules apply.
            ParamTypeEnum paramTypeEnum = ControlType2ParamType
                .controlType2ParamType(
                    FieldControlType.getFieldControlTypeByValue(fieldInfo.getControlType()));
            // 控件类型
            info.setFt(paramTypeEnum.getType());
            // 多选支持
            info.setSf((ParamTypeEnum.OTHER != paramTypeEnum)
                && "0".equals(fieldInfo.getFieldSrc()));
            // Ev starts as the dimension's data; the boolean and enum rules below may replace it.
            info.setEv(fieldInfo.getData());

            // For administrative-organisation fields, Sf is taken from the first filter with the
            // same field number, which overrides the value computed above.
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())) {
               reportQueryParamInfo
                   .getReportManageConfigInfo()
                   .getFilter()
                   .stream()
                   .filter(filter -> filter.getFieldNumber().equals(fieldInfo.getFieldNumber()))
                   .findFirst()
                   .ifPresent(filter -> info.setSf(filter.getBaseDataMul()));
            }

            if (ParamTypeEnum.BOOLEAN == paramTypeEnum) {
               reportQueryParamInfo
                   .getReportManageConfigInfo()
                   .getFilter()
                   .stream()
                   .filter(filter -> filter.getFieldNumber().equals(fieldInfo.getFieldNumber()))
                   .findFirst()
                   .ifPresent(filter -> {
                      // Boolean fields get a two-item list built from the filter's true and false
                      // labels instead of the dimension data.
                      info.setEv(getBooleanData(
                          filter.getBooleanTrueValue(),
                          filter.getBooleanFalseValue()));
                   });
            }

            // Enum fields keep only the items allowed by the filter's text range; see getEnumData.
            if (ParamTypeEnum.ENUM == paramTypeEnum) {
               reportQueryParamInfo
                   .getReportManageConfigInfo()
                   .getFilter()
                   .stream()
                   .filter(filter -> filter.getFieldNumber().equals(fieldInfo.getFieldNumber()))
                   .findFirst()
                   .ifPresent(filter ->
                       info.setEv(getEnumData(fieldInfo.getData(), filter.getTextFilterRange())));
            }
         }
      });
      return headList;
   }

   /**
    * Builds two combo items, value "1" with the true label and value "0" with the false label, and
    * serializes them to a JSON list.
    */
   public static String getBooleanData(LocaleString trueValue, LocaleString falseValue) {
      List<ValueMapItem> comboItems = new ArrayList<>();
      comboItems.add(new ValueMapItem("", "1", trueValue));
      comboItems.add(new ValueMapItem("", "0", falseValue));
      return SerializationUtils.toJsonString(comboItems);
   }

   /**
    * Narrows a JSON list of combo items to the values named in a comma-separated range.
    */
   public static String getEnumData(String data, String filterRange) {
      // With no data or no range, the data is returned unchanged, which keeps every item.
      if (StringUtils.isEmpty(data) || StringUtils.isEmpty(filterRange)) {
         return data;
      }
      List<ValueMapItem> comboItems =
          SerializationUtils.fromJsonStringToList(data, ValueMapItem.class);
      // Values are compared exactly, with no trimming: range "A,C" keeps items A and C, but "A, C"
      // keeps only A.
      List<String> values = Arrays.stream(filterRange.split(",")).collect(Collectors.toList());
      comboItems.removeIf(item -> !values.contains(item.getValue()));
      return SerializationUtils.toJsonString(comboItems);
   }

   /**
    * 处理下钻
    * 
    * @param reportManageConfigInfo
    * @param headList
    */
   private static void handlerDrillingHead(ReportManageConfigInfo reportManageConfigInfo,
       List<ReportHeadRowInfo> headList) {
      List<String> drillingField = DrillingUtil.getDrillingField(reportManageConfigInfo);
      ReportHeadUtils.recursive(headList,
          info -> info.setDrilling(drillingField.contains(info.getCode())
              && !info.getCodeAlias().contains("\u03b3")));
   }

   private static ReportHeadRowInfo getReportHeadRowInfo(FieldInfo fieldInfo,
       Map<String, List<ReportStyleMapInfo>> styleMap) {
      ReportHeadRowInfo webTabHeadRowInfo =
          getReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(),
              fieldInfo.getDisplayName().getLocaleValue(), fieldInfo.getAlign(), styleMap);
      if ("2".equals(fieldInfo.getType())) {
         webTabHeadRowInfo.setSeparatorPrefix("\u03b2");
      } else if ("0".equals(fieldInfo.getType())) {
         webTabHeadRowInfo.setSeparatorPrefix("x");
      }
      webTabHeadRowInfo.setOrgDrilling(fieldInfo.getOrgDrilling());
      return webTabHeadRowInfo;
   }

   /**
    * styleMap must not be null. Style is attached only when the map has an entry for the node's
    * code alias, and the node's rs stays unset otherwise.
    */
   private static ReportHeadRowInfo getReportHeadRowInfo(String code, String codeAlias, String name,
       String align, String separatorPrefix, Map<String, List<ReportStyleMapInfo>> styleMap) {
      ReportHeadRowInfo webTabHeadRowInfo =
          new ReportHeadRowInfo(code, codeAlias, name, align, separatorPrefix);
      List<ReportStyleMapInfo> reportStyleMapInfos =
          styleMap.get(webTabHeadRowInfo.getCodeAlias());
      if (reportStyleMapInfos == null) {
         return webTabHeadRowInfo;
      }
      webTabHeadRowInfo.setRs(getRs(styleMap.get(webTabHeadRowInfo.getCodeAlias())));
      return webTabHeadRowInfo;
   }

   /**
    * Same as the overload above but with no separator prefix.
    */
   protected static ReportHeadRowInfo getReportHeadRowInfo(String code, String codeAlias,
       String name, String align, Map<String, List<ReportStyleMapInfo>> styleMap) {
      return getReportHeadRowInfo(code, codeAlias, name, align, null, styleMap);
   }

   /**
    * 递归
    * 
    * @param headRowInfos
    * @param consumer
    */
   private static void recursive(List<ReportHeadRowInfo> headRowInfos,
       Consumer<ReportHeadRowInfo> consumer) {
      // Null or empty lists end the walk; the traversal is pre-order, so the consumer sees each
      // parent before its children.
      if (CollectionUtils.isEmpty(headRowInfos)) {
         return;
      }
      for (ReportHeadRowInfo reportHeadRowInfo : headRowInfos) {
         consumer.accept(reportHeadRowInfo);
         if (CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
            recursive(reportHeadRowInfo.getChildren(), consumer);
         }
      }
   }

   /**
    * Deep-copies childHeads under webTabHeadRowInfo and rebuilds their code aliases relative to
    * the new parent. A null list leaves the parent's children untouched.
    */
   private static void setReportHeadRowChildren(ReportHeadRowInfo webTabHeadRowInfo,
       List<ReportHeadRowInfo> childHeads) {
      if (childHeads != null) {
         List<ReportHeadRowInfo> tempChildHead = new ArrayList<>(childHeads.size());
         for (ReportHeadRowInfo aChildHead : childHeads) {
            ReportHeadRowInfo reportHeadRowInfo =
                new ReportHeadRowInfo(aChildHead.getCode(), aChildHead.getCodeAlias(),
                    aChildHead.getName(), aChildHead.getAlign(), aChildHead.getSeparatorPrefix());
            if (aChildHead.getCodeAlias() != null
                && (reportHeadRowInfo.getSeparatorPrefix().equals("\u03b5")
                    || reportHeadRowInfo.getSeparatorPrefix().equals("\u03b7"))) {
               if (StringUtils.isNotEmpty(aChildHead.getAvId())) {
                  reportHeadRowInfo.setCodeAlias(
                      webTabHeadRowInfo.getCodeAlias() + reportHeadRowInfo.getSeparatorPrefix()
                          + aChildHead.getAvId());
                  reportHeadRowInfo.setAvId(aChildHead.getAvId());
               } else {
                  reportHeadRowInfo.setCodeAlias(
                      webTabHeadRowInfo.getCodeAlias() + reportHeadRowInfo.getSeparatorPrefix()
                          + reportHeadRowInfo.getName());
               }
            } else if (aChildHead.getCodeAlias() != null
                && reportHeadRowInfo.getSeparatorPrefix().equals("x")) {
               // Children with the "x" prefix take the parent's alias unchanged; children with any
               // other prefix keep their own alias.
               reportHeadRowInfo.setCodeAlias(webTabHeadRowInfo.getCodeAlias());
            }
            // Style is copied by reference, and the recursion copies the grandchildren under the
            // new copy rather than the original.
            reportHeadRowInfo.setRs(aChildHead.getRs());
            setReportHeadRowChildren(reportHeadRowInfo, aChildHead.getChildren());
            tempChildHead.add(reportHeadRowInfo);
         }
         webTabHeadRowInfo.setChildren(tempChildHead);
      }
   }

   /**
    * 获得表头信息 -- 表头合并
    *
    * @param fieldInfo
    * @param styleMap
    * @return
    */
   private static ReportHeadRowInfo getReportHeadRow4HeaderMerge(FieldInfo fieldInfo,
       Map<String, List<ReportStyleMapInfo>> styleMap) {
      // Mirrors the field tree through getFields, depth-first, so the head nesting matches the
      // configured field nesting.
      ReportHeadRowInfo webTabHeadRowInfo = getReportHeadRowInfo(fieldInfo, styleMap);
      if (CollectionUtils.isNotEmpty(fieldInfo.getFields())) {
         for (FieldInfo childFieldInfo : fieldInfo.getFields()) {
            webTabHeadRowInfo.addChildren(getReportHeadRow4HeaderMerge(childFieldInfo, styleMap));
         }
      }
      return webTabHeadRowInfo;
   }

   /**
    * Expands a transposed row into heads by parsing every result field name. Heads are found or
    * created by alias and name, so names that share a dimension path share the same nodes.
    */
   private static void getReportHeadRow4RowColTransposition(RowFieldInfo rowFieldInfo,
       String[] fieldNames, List<ReportHeadRowInfo> headList,
       Map<String, List<ReportStyleMapInfo>> styleMap, List<String> adminDivisionList,
       Map<String, String> adminDivisionMap) {
      // Names are handled in result order, which fixes the order of the created top-level heads
      // and children.
      for (String fieldNumber : fieldNames) {
         if (ReportManageUtil.isExtField(fieldNumber)) {
            continue;
         }
         String[] fieldNum = fieldNumber.split("\u03b2");
         if (fieldNum.length == 2) { // 指标字段
            String indexFieldNumber = fieldNum[1];
            // The index alias must belong to one of this row's child fields; names for other rows
            // are skipped.
            FieldInfo indexFieldInfo =
                rowFieldInfo._getChildFields().stream()
                    .filter(fieldInfo1 -> fieldInfo1.getNumberAlias().equals(indexFieldNumber))
                    .findAny().orElse(null);
            if (null == indexFieldInfo) {
               continue;
            }
            String[] dimensionFields = fieldNum[0].split("\u03b3", 2);
            if (!CollectionUtils.isEmpty(rowFieldInfo.getGns())
                && dimensionFields[0].contains("\u03bb")) { // 多维字段
               String[] dimensionCodes = dimensionFields[0].split("\u03bb");
               String[] dimensionNames = dimensionFields[1].split("\u03b5");
               // 替换行政区划的名称
               for (int i = 0; i < dimensionCodes.length; i++) {
                  // Division values are replaced by their names, and unknown values become an
                  // empty string. adminDivisionMap is not null here because getHead loads it
                  // whenever the list is non-empty.
                  if (adminDivisionList.contains(dimensionCodes[i])) {
                     dimensionNames[i] = adminDivisionMap.getOrDefault(dimensionNames[i], "");
                  }
               }
               // 第一层行字段
               if (!rowFieldInfo.getGroupName().getNumberAlias().equals(dimensionCodes[0])) {
                  // The first code must be this row's group alias; otherwise the name belongs to
                  // another row.
                  continue;
               }
               // The top-level head is keyed by group alias and first dimension value, so one top
               // head is created per distinct value.
               ReportHeadRowInfo webTabHeadRowInfo = getLv1Head(headList, rowFieldInfo.getGroupName(),
                   dimensionNames[0]);
               // The last code and name identify the deepest dimension node, which
               // findReportHeadRowInfo looks up after handleChildren has built the path.
               String leafDimensionCode = dimensionCodes[dimensionCodes.length - 1];
               String leafDimensionName = dimensionNames[dimensionNames.length - 1];
               // Type "1" adds the index as a leaf column under the deepest dimension node.
               if ("1".equals(rowFieldInfo.getType())) {
                  handleChildren(webTabHeadRowInfo, rowFieldInfo, dimensionNames);
                  // 叶子节点
                  ReportHeadRowInfo childRowInfo = new ReportHeadRowInfo(indexFieldInfo.getNumber(),
                      fieldNumber, indexFieldInfo.getDisplayName().getLocaleValue(),
                      indexFieldInfo.getAlign());
                  childRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                  ReportHeadRowInfo leafInfo = findReportHeadRowInfo(webTabHeadRowInfo.getChildren(),
                      leafDimensionCode, leafDimensionName, 1, dimensionNames);
                  if (null != leafInfo) {
                     leafInfo.addChildren(childRowInfo);
                  }
               } else if ("2".equals(rowFieldInfo.getType())) {
                  // Type "2" turns the deepest dimension node itself into the data column by
                  // giving it the full field name as alias.
                  handleChildren(webTabHeadRowInfo, rowFieldInfo, dimensionNames);
                  // 叶子节点
                  ReportHeadRowInfo leafInfo = findReportHeadRowInfo(webTabHeadRowInfo.getChildren(),
                      leafDimensionCode, leafDimensionName, 1, dimensionNames);
                  // The node may not be found when a name on the path does not match, in which
                  // case the field name adds nothing.
                  if (null != leafInfo) {
                     leafInfo.setCodeAlias(fieldNumber);
                     leafInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                  }
               } else if ("3".equals(rowFieldInfo.getType())) {
                  // Type "3" keeps one flat head: its name is all dimension names plus the index
                  // name joined with no separator.
                  webTabHeadRowInfo
                      .setName(String.join("", dimensionNames) + indexFieldInfo.getDisplayName().getLocaleValue());
                  webTabHeadRowInfo.setCodeAlias(fieldNumber);
                  webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
               } else if ("4".equals(rowFieldInfo.getType())) {
                  // Type "4" appends "-" and the index name to the existing head name. Later names
                  // for the same head append again.
                  webTabHeadRowInfo.setName(webTabHeadRowInfo.getName() + "-"
                      + indexFieldInfo.getDisplayName().getLocaleValue());
                  webTabHeadRowInfo.setCodeAlias(fieldNumber);
               }

            } else if (CollectionUtils.isEmpty(rowFieldInfo.getGns())
                && dimensionFields[0].equals(rowFieldInfo.getGroupName().getNumberAlias())) { // 单维度字段
               // Single-dimension form: the group has no nested levels and the whole code part
               // must equal the group alias.
               if (adminDivisionList.contains(dimensionFields[0])) {
                  dimensionFields[1] = adminDivisionMap.getOrDefault(dimensionFields[1], "");
               }
               // 第一层行字段
               ReportHeadRowInfo webTabHeadRowInfo =
                   getLv1Head(headList, rowFieldInfo.getGroupName(), dimensionFields[1]);
               // The four types mirror the multi-dimension branch without nested levels: "1" adds
               // an index child, "2" makes the head the data column, "3" renames it by appending
               // the index name, and "4" appends "-" and the index name.
               if ("1".equals(rowFieldInfo.getType())) {
                  ReportHeadRowInfo childRowInfo =
                      new ReportHeadRowInfo(indexFieldInfo.getNumber(), fieldNumber,
                          indexFieldInfo.getDisplayName().getLocaleValue(),
                          indexFieldInfo.getAlign());
                  childRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                  webTabHeadRowInfo.addChildren(childRowInfo);
               } else if ("2".equals(rowFieldInfo.getType())) {
                  webTabHeadRowInfo.setCodeAlias(fieldNumber);
                  webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
               } else if ("3".equals(rowFieldInfo.getType())) {
                  webTabHeadRowInfo
                      .setName(webTabHeadRowInfo.getName() + indexFieldInfo.getDisplayName().getLocaleValue());
                  webTabHeadRowInfo.setCodeAlias(fieldNumber);
                  webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
               } else if ("4".equals(rowFieldInfo.getType())) {
                  webTabHeadRowInfo.setName(webTabHeadRowInfo.getName() + "-" + indexFieldInfo.getDisplayName().getLocaleValue());
                  webTabHeadRowInfo.setCodeAlias(fieldNumber);
               }
            }
         }
      }
   }


   /**
    * Returns the top-level head with this alias and dimension name, creating and appending it the
    * first time it is seen.
    */
   private static ReportHeadRowInfo getLv1Head(List<ReportHeadRowInfo> headList, FieldInfo fieldInfo,
       String dimensionName) {
      ReportHeadRowInfo webTabHeadRowInfo =
          findChildrenHeadRowInfo(headList, fieldInfo.getNumberAlias(), dimensionName);
      if (webTabHeadRowInfo == null) {
         webTabHeadRowInfo =
             new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(), dimensionName,
                 fieldInfo.getAlign());
         headList.add(webTabHeadRowInfo);
      }
      return webTabHeadRowInfo;
   }

   private static void handleChildren(ReportHeadRowInfo webTabHeadRowInfo,
       RowFieldInfo rowFieldInfo, String[] dimensionNames) {
      // Level 0 is the top head, so group level i uses dimensionNames[i + 1]; dimensionNames must
      // be longer than the number of nested levels.
      ReportHeadRowInfo childrenInfo = webTabHeadRowInfo;
      // 2级以上表头处理
      for (int i = 0; i < rowFieldInfo.getGns().size(); i++) {
         FieldInfo fieldInfo = rowFieldInfo.getGns().get(i);
         // Each step finds or creates the child under the previous node, so repeated dimension
         // paths reuse existing nodes.
         childrenInfo = getChildrenHead(childrenInfo, fieldInfo, dimensionNames[i + 1]);
      }
   }

   private static ReportHeadRowInfo getChildrenHead(ReportHeadRowInfo webTabHeadRowInfo,
       FieldInfo fieldInfo, String dimensionName) {
      // Looks only among the direct children of the given node.
      ReportHeadRowInfo childrenInfo = findChildrenHeadRowInfo(webTabHeadRowInfo.getChildren(),
          fieldInfo.getNumberAlias(), dimensionName);
      if (childrenInfo == null) {
         childrenInfo =
             new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(), dimensionName,
                 fieldInfo.getAlign());
         webTabHeadRowInfo.addChildren(childrenInfo);
      }
      return childrenInfo;
   }

   private static ReportHeadRowInfo findChildrenHeadRowInfo(List<ReportHeadRowInfo> headList,
       String numberAlias, String dimensionName) {
      // Returns the first entry whose code alias and name both match, or null when there is none
      // or the list is empty.
      if (CollectionUtils.isEmpty(headList)) {
         return null;
      }
      for (ReportHeadRowInfo reportHeadRowInfo : headList) {
         if (reportHeadRowInfo.getCodeAlias().equals(numberAlias)
             && reportHeadRowInfo.getName().equals(dimensionName)) {
            return reportHeadRowInfo;
         }
      }
      return null;
   }

   /**
    * Searches for the node with the given alias and name. It descends only into nodes whose name
    * equals dimensionNames[i], starting with i = 1, so it follows the dimension path. Example:
    * names [A, X, Y] look for Y under a node named X.
    */
   private static ReportHeadRowInfo findReportHeadRowInfo(List<ReportHeadRowInfo> headList,
       String numberAlias, String dimensionName, int i, String[] dimensionNames) {
      if (CollectionUtils.isEmpty(headList)) {
         return null;
      }
      for (ReportHeadRowInfo reportHeadRowInfo : headList) {
         if (reportHeadRowInfo.getCodeAlias().equals(numberAlias)
             && reportHeadRowInfo.getName().equals(dimensionName)) {
            return reportHeadRowInfo;
         }
         // A node that does not match still leads deeper if its name is the next expected path
         // value and it has children.
         if (reportHeadRowInfo.getName().equals(dimensionNames[i])
             && CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
            ReportHeadRowInfo info = findReportHeadRowInfo(reportHeadRowInfo.getChildren(),
                numberAlias, dimensionName, i + 1, dimensionNames);
            if (null != info) {
               return info;
            }
         }
      }
      return null;
   }

   private static Map<String, ReportStyleInfo> getRs(List<ReportStyleMapInfo> reportStyleMapInfos) {
      // Maps each entry's K to its S, skipping entries with an empty K. A duplicate K makes toMap
      // throw IllegalStateException, and a null or empty list returns null.
      if (CollectionUtils.isNotEmpty(reportStyleMapInfos)) {
         return reportStyleMapInfos.stream().filter(info -> StringUtils.isNotEmpty(info.getK()))
             .collect(Collectors.toMap(ReportStyleMapInfo::getK, ReportStyleMapInfo::getS));
      }
      return null;
   }

   /**
    * 设置子表头的编码别名
    *
    * @param webTabHeadRowInfo
    * @param codeAliasPre
    */
   public static void setChildHeadCodeAlias(ReportHeadRowInfo webTabHeadRowInfo,
       String codeAliasPre) {
      // A null node or one without children is left unchanged.
      if (webTabHeadRowInfo == null || !webTabHeadRowInfo.getHasChildren()) {
         return;
      }
      List<ReportHeadRowInfo> children = webTabHeadRowInfo.getChildren();
      if (children != null) {
         // Walks the children with the current prefix and passes a longer prefix down to branches.
         for (ReportHeadRowInfo child : children) {
            if (child.getHasChildren()) {
               String childAliasPre = codeAliasPre;
               if (SummaryAlgorithmUtil.isTotal(webTabHeadRowInfo.getSeparatorPrefix())) {
                  childAliasPre = "\u03b8" + codeAliasPre;
               } else if (!"x".equals(child.getSeparatorPrefix())) {
                  childAliasPre = child.getCodeAlias();
               }
               setChildHeadCodeAlias(child, childAliasPre);
            } else {
               child.setCodeAlias(codeAliasPre + "\u03b2" + child.getCodeAlias());
               if (SummaryAlgorithmUtil.isTotal(webTabHeadRowInfo.getSeparatorPrefix())
                   && !child.getCodeAlias().contains("\u03b8")) {
                  child.setCodeAlias("\u03b8" + child.getCodeAlias());
               }
            }
         }
      }
   }

   /**
    * 获得维度字段集合
    *
    * @param dimensionLvs
    * @param columns
    * @param fieldNames
    * @param rowDimCount
    * @param rowIdxCount
    */
   private static void setDimensionLvs(List<List<FieldInfo>> dimensionLvs, List<FieldInfo> columns,
       String[] fieldNames, int rowDimCount, int rowIdxCount) {
      // Adds nothing when there are no columns, no names, or no names beyond the row-dimension
      // ones.
      if (CollectionUtils.isEmpty(columns) || fieldNames == null
          || fieldNames.length <= rowDimCount) {
         return;
      }
      // Drops the leading row-dimension names so that only names carrying column values and index
      // fields remain.
      String[] plexFieldNames = getColAndLeafFieldNames(fieldNames, rowDimCount);
      int columnSize = columns.size();
      // Key-列序号(从0开始)，Value-列字段分层信息
      Map<Integer, LinkedHashSet<String>> colFieldNames =
          getColFieldNames(plexFieldNames, rowIdxCount, columnSize);
      List<String> ids = new ArrayList<>();
      // getColFieldNames fills one set for every column index, so get(i) is never null here.
      for (int i = 0; i < columns.size(); i++) {
         if ("AdminDivisionField".equals(columns.get(i).getControlType())) {
            ids.addAll(colFieldNames.get(i));
         }
      }
      // Only numeric values can be division ids; others are ignored and later keep their raw text
      // as display name.
      Set<Long> idSet = new HashSet<>();
      for (String id : ids) {
         try {
            idSet.add(Long.parseLong(id));
         } catch (Exception e) {
            // 忽略非数字的值
         }
      }
      Map<String, String> adminDivisionMap = AdminDivisionUtils.getAdminDivisionMap(idSet);
      // Division columns are recognised by their number alias, which becomes each level field's
      // number below.
      List<String> adminDivisionList = columns.stream()
          .filter(fieldInfo -> "AdminDivisionField".equals(fieldInfo.getControlType()))
          .map(FieldInfo::getNumberAlias).collect(Collectors.toList());
      for (int m = 0; m < columnSize; m++) {
         LinkedHashSet<String> dimVals = colFieldNames.get(m);
         FieldInfo dimColFieldInfo = columns.get(m);
         String dimColNumberAlias = dimColFieldInfo.getNumberAlias();
         // 构造该列对应的维度字段信息
         List<FieldInfo> dimFields = new ArrayList<>(10);
         // Set order is the order in which values first appeared in the names, which fixes the
         // left-to-right order of the column heads.
         for (String dimVal : dimVals) {
            FieldInfo fieldInfo = new FieldInfo();
            if (dimVal.startsWith("\u03b8")
                || dimVal.startsWith("\u03b7")) {
               fieldInfo.setSummaryChar(dimVal.substring(0, 1));
               dimVal = dimVal.substring(1);
            }
            // The field's number is the column's alias, its alias is the raw value, and its
            // display name is the value or the division name found for it.
            fieldInfo.setNumber(dimColNumberAlias);
            fieldInfo.setNumberAlias(dimVal);
            fieldInfo.setDisplayName(new LocaleString(dimVal));
            if (adminDivisionList.contains(dimColNumberAlias)) {
               fieldInfo.setDisplayName(
                   new LocaleString(adminDivisionMap.getOrDefault(dimVal, dimVal)));
            }
            dimFields.add(fieldInfo);
         }
         dimensionLvs.add(dimFields);
      }
   }

   private static String[] getColAndLeafFieldNames(String[] fieldNames, int rowDimCount) {
      // Copies the names from index rowDimCount on: 7 names with rowDimCount 2 give the last 5.
      String[] plexFieldNames = new String[fieldNames.length - rowDimCount];
      for (int i = 0; i < fieldNames.length; i++) {
         if (i >= rowDimCount) {
            plexFieldNames[i - rowDimCount] = fieldNames[i];
         }
      }
      return plexFieldNames;
   }

   /**
    * 获得列上所有字段(维度字段和指标字段)
    *
    * @param fieldNames
    * @param rowOthCount
    * @param ColSize
    * @return
    */
   private static Map<Integer, LinkedHashSet<String>> getColFieldNames(String[] fieldNames,
       int rowOthCount, int ColSize) {
      // One ordered set per column index, created up front so every valid index has a set. The
      // sets drop repeated values and keep first-seen order.
      Map<Integer, LinkedHashSet<String>> map = new HashMap<>(16);
      for (int i = 0; i < ColSize; i++) {
         LinkedHashSet<String> val = new LinkedHashSet<>(100);
         map.put(i, val);
      }
      // A step of 0 would never advance, so a layout with no index rows reads every name.
      if (rowOthCount == 0) {
         rowOthCount = 1;
      }
      // 按行上指标个数步进遍历字段
      for (int m = 0; m < fieldNames.length; m += rowOthCount) {
         String fieldName = fieldNames[m];
         if (fieldName.contains("\u03b8")) {
            map.get(0).add(fieldName.substring(0, fieldName.indexOf("\u03b2")));
         } else if (fieldName.contains("\u03b7")) {
            String[] fieldStrs = fieldName.split("\u03b7");
            int index = getNum(fieldStrs[0]) + 1;
            log.info("fieldStrs:{}", Arrays.toString(fieldStrs));
            log.info("index:{}", index);
            log.info("map:{}", map);
            map.get(index).add(
                "\u03b7" + fieldStrs[1].substring(0,
                    fieldStrs[1].indexOf("\u03b2")));
         } else if (fieldName.contains("\u03b5")) {
            String[] split = fieldName.split("\u03b5");
            if (split.length < ColSize) {
               String temp = fieldName;
               for (int i = 0; i < ColSize; i++) {
                  int index = temp.indexOf("\u03b5");
                  if (index == -1) {
                     if (temp.contains("\u03b2")) {
                        map.get(i).add(temp.substring(0, temp.indexOf("\u03b2")));
                     } else {
                        map.get(i).add(temp);
                     }
                     break;
                  }
                  map.get(i).add(temp.substring(0, index));
                  temp = temp.substring(index + 1);
               }
            } else {
               for (int i = 0; i < split.length; i++) {
                  if (i == ColSize - 1 && split[i].contains("\u03b2")) {
                     map.get(i).add(
                         split[i].substring(0, split[i].indexOf("\u03b2")));
                  } else {
                     map.get(i).add(split[i]);
                  }
               }
            }
         } else if (fieldName.contains("\u03b2")) {
            map.get(0).add(fieldName.substring(0, fieldName.indexOf("\u03b2")));
         } else {
            // A name with no separator is added to column 0 whole.
            map.get(0).add(fieldName);
         }
      }
      return map;
   }

   /**
    * 统计字符串中分隔符ε的个数
    *
    * @param originStr
    * @return
    */
   private static int getNum(String originStr) {
      int res = 0;
      int ii = originStr.indexOf("\u03b5");
      while (ii != -1) {
         ii = originStr.indexOf("\u03b5", ii + 1);
         res++;
      }
      return res;
   }

   /**
    * 封装表头配置信息
    *
    * @param reportManageConfigInfo
    * @return
    */
   private static ReportHeadConfigInfo getReportHeadConfig(ReportManageConfigInfo reportManageConfigInfo) {
      // Rows are always copied; columns and options only when present.
      ReportHeadConfigInfo headConfigInfo = new ReportHeadConfigInfo();
      headConfigInfo.setRows(reportManageConfigInfo.getRows());
      // Layout codes: with columns, "1", or "5" when there is a header merge. Without columns, "4"
      // for header merge plus transposition, "2" for header merge only, "3" for transposition
      // only, and "0" otherwise.
      String type = "0";
      List<FieldInfo> columns = reportManageConfigInfo.getColumns();
      // An empty column list counts as no columns.
      if (CollectionUtils.isNotEmpty(columns)) {
         headConfigInfo.setColumns(columns);
         type = "1";
         if (null != reportManageConfigInfo.getReportConfig()
             && null != reportManageConfigInfo.getReportConfig().getHeaderMerge()) {
            headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
            type = "5";
         }
      } else {
         // Header merge plus transposition is tested first, so it wins over the single-option
         // codes below.
         if (null != reportManageConfigInfo.getReportConfig()
             && null != reportManageConfigInfo.getReportConfig().getHeaderMerge()
             && null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {
            headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
            headConfigInfo
                .setRowColTransposition(reportManageConfigInfo.getReportConfig().getRowColTransposition());
            type = "4";
         } else if (null != reportManageConfigInfo.getReportConfig()
             && null != reportManageConfigInfo.getReportConfig().getHeaderMerge()) {
            headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
            type = "2";
         } else if (null != reportManageConfigInfo.getReportConfig()
             && null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {
            headConfigInfo
                .setRowColTransposition(reportManageConfigInfo.getReportConfig().getRowColTransposition());
            type = "3";
         }
      }
      headConfigInfo.setType(type);
      return headConfigInfo;
   }

   /**
    * 判断报表的最大列数
    *
    * @param reportManageConfigInfo
    * @return
    */
   public static int getHeadColumnSize(ReportManageConfigInfo reportManageConfigInfo) {
      // Only report types "0" and "1" are counted; any other type gives 0 + 1 * 0 * 3 = 0.
      int indexSize = 0;
      // An AtomicInteger so that the callback passed to FieldInfoUtil.recursive can increment it.
      AtomicInteger rowFieldSize = new AtomicInteger();
      int colFieldSize = 1;
      String type = reportManageConfigInfo.getReportConfig().getType();
      // Maps each dimension's field alias to its number of values; a duplicate alias makes toMap
      // throw IllegalStateException.
      if (("0".equals(type) || "1".equals(type))) {
         Map<String, Integer> dimCountMap = reportManageConfigInfo.getAssignObj()
             .getDimensionList().stream()
             .collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias,
                 DimensionFieldInfo::getDimQuantity));
         if (null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
               // Merge type "0" rows are one column each, and type "1" rows add one for every
               // nested field passed to the callback.
               if ("0".equals(rowFieldInfo.getMergeType())) {
                  rowFieldSize.getAndIncrement();
               } else if ("1".equals(rowFieldInfo.getMergeType())) {
                  FieldInfoUtil.recursive(rowFieldInfo.getGroupName().getFields(),
                      children -> rowFieldSize.getAndIncrement());
               } else {
                  // Other rows multiply the column count by the value count of each nested group
                  // level. Their field count becomes indexSize, and the last such row wins.
                  for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                     colFieldSize *= dimCountMap.get(fieldInfo.getNumber());
                  }
                  indexSize = rowFieldInfo.getFields().size();
               }
            }
         } else {
            // Without transposition, rows whose group type is "1" are row columns and every other
            // row adds one index.
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
               if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                  rowFieldSize.getAndIncrement();
               } else {
                  indexSize += 1;
               }
            }
            // The column count is the product of the value counts of all column fields, since each
            // combination is one group of columns.
            for (FieldInfo fieldInfo : reportManageConfigInfo.getColumns()) {
               colFieldSize *= dimCountMap.get(fieldInfo.getNumber());
            }
         }
      }
      // Example: 2 row fields, column value counts 3 and 4, and 2 indexes give 2 + 12 * 2 * 3 =
      // 74.
      int columnSize = rowFieldSize.get() + colFieldSize * indexSize * 3;
      log.info("row:{},col:{},index:{}", rowFieldSize.get(), colFieldSize, indexSize);
      log.info("columnSize:{}", columnSize);
      return columnSize;
   }

   /**
    * Leaf keys in left-to-right depth-first order, matching the visible data columns; a leaf that
    * getHead did not match has a null key here.
    */
   public static List<String> getKeyList(List<ReportHeadRowInfo> headList) {
      List<String> keyList = new ArrayList<>(headList.size());
      handlerKeyList(headList, keyList);
      return keyList;
   }

   private static void handlerKeyList(List<ReportHeadRowInfo> headList, List<String> keyList) {
      // Parents with children add nothing themselves; only leaves contribute.
      for (ReportHeadRowInfo reportHeadRowInfo : headList) {
         if (CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
            handlerKeyList(reportHeadRowInfo.getChildren(), keyList);
         } else {
            keyList.add(reportHeadRowInfo.getKey());
         }
      }
   }

   /**
    * Leaf code aliases in the same left-to-right order as getKeyList.
    */
   public static List<String> getNumberAliasList(List<ReportHeadRowInfo> headList) {
      List<String> numberAliasList = new ArrayList<>(headList.size());
      handlerNumberAliasList(headList, numberAliasList);
      return numberAliasList;
   }

   private static void handlerNumberAliasList(List<ReportHeadRowInfo> headList,
       List<String> numberAliasList) {
      for (ReportHeadRowInfo reportHeadRowInfo : headList) {
         if (CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
            handlerNumberAliasList(reportHeadRowInfo.getChildren(), numberAliasList);
         } else {
            numberAliasList.add(reportHeadRowInfo.getCodeAlias());
         }
      }
   }

   /**
    * Applies widths keyed by code alias to every node, parents included; a null or empty map
    * changes nothing.
    */
   public static void handlerColumnSize(Map<String, Integer> columnSizeMap, ReportInfo reportInfo) {
      if (null == columnSizeMap || columnSizeMap.isEmpty()) {
         return;
      }
      List<ReportHeadRowInfo> reportHeadRowInfos =
          flattenReportHeadRows(reportInfo.getHead().getHf());

      reportHeadRowInfos.forEach(reportHeadRowInfo -> {
         Integer width = columnSizeMap.get(reportHeadRowInfo.getCodeAlias());
         if (null != width) {
            reportHeadRowInfo.setExcelWidth(width);
         }
      });
   }

   /**
    * Pre-order list of every node, parents before their children.
    */
   private static List<ReportHeadRowInfo> flattenReportHeadRows(List<ReportHeadRowInfo> list) {
      List<ReportHeadRowInfo> result = new ArrayList<>();
      flattenRecursive(list, result);
      return result;
   }

   /**
    * Unlike recursive, this takes no consumer and gathers the nodes into result; a null child list
    * is skipped.
    */
   private static void flattenRecursive(List<ReportHeadRowInfo> currentLevel,
       List<ReportHeadRowInfo> result) {
      for (ReportHeadRowInfo item : currentLevel) {
         result.add(item);
         if (item.getChildren() != null && !item.getChildren().isEmpty()) {
            flattenRecursive(item.getChildren(), result);
         }
      }
   }
}
