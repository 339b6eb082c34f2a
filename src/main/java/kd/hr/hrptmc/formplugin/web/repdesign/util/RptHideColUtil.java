/*
 * Removes hidden columns from a report's head tree and from its body rows. collectHideFields turns
 * the configured row definitions into a set of hidden aliases, with fields hidden inside merged
 * rows stored under the "hm&" prefix. handleHideCol then maps each flat head alias to a column
 * index. It decides which indices are removed from every body row and which only have their first
 * cell cleared, then prunes the head tree through removeHead. Head and body lists are changed in
 * place, so the flat alias list must be read before the head tree is pruned.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 报表隐藏列工具类
 */
public class RptHideColUtil {

	/**
	 * Prefix that marks aliases of fields hidden inside merged rows, keeping them apart from
	 * fields hidden as their own column; both removeHead and the index loop test an alias joined
	 * with this prefix.
	 */
	private static final String HEAD_MERGE_KEY = "hm&";

	/**
	 * 处理隐藏列
	 * @param head 报表头对象
	 * @param body 报表体对象
	 * @param reportManageConfigInfo 报表设计器配置信息
	 */
	public static void handleHideCol(ReportHeadInfo head, List<ReportBodyRowInfo> body, ReportManageConfigInfo reportManageConfigInfo) {
		// 收集隐藏字段
		Set<String> hideFields = collectHideFields(reportManageConfigInfo);
		// With nothing hidden, head and body stay untouched.
		if(hideFields.isEmpty()) {
			return;
		}
		// 生成data.idx映射
		List<String> numberAliasList = ReportHeadUtils.getNumberAliasList(head.getHf());
		List<Integer> removeList = new ArrayList<>(10);
		List<Integer> clearList = new ArrayList<>(10);
		// Walking from the last index down puts indices into removeList in descending order, so
		// removing cells in that order keeps the lower indices pointing at their original cells.
		for (int i = numberAliasList.size() - 1; i >= 0; i--) {
			String numberAlias = numberAliasList.get(i);
			if (hideFields.contains(numberAlias)) {
				removeList.add(i);
			} else {
				for (String field : hideFields) {
					// An alias that starts with a hidden field followed by the λ or γ character
					// belongs to that field and is removed; otherwise it is tested for the field
					// appearing after a λ or β character.
					if (!numberAlias.startsWith(field + "\u03bb") && !numberAlias.startsWith(field + "\u03b3") || removeList.contains(i)) {
						// 处理非单独隐藏列的数值列表头或行列表头
						if (!numberAlias.contains("\u03bb" + field) && !numberAlias.contains("\u03b2" + field) || clearList.contains(i)) {
							// 处理合并列表头
							if (field.equals(HEAD_MERGE_KEY + numberAlias) && !clearList.contains(i)) {
								clearList.add(i);
							}
							continue;
						} else {
							// The hidden field sits inside the alias after a separator, so the
							// column stays but its first cell is blanked.
							clearList.add(i);
						}
					} else {
						removeList.add(i);
					}
				}
			}
		}
		List<ReportHeadRowInfo> headInfoList = head.getHf();
		// Top-level head nodes are compared by their raw code alias, nested ones by the number
		// alias derived from it.
		headInfoList.removeIf(headInfo -> removeHead(headInfo, hideFields, true));
		for (ReportBodyRowInfo bodyRowInfo : body) {
			List<Object[]> cellInfoList = bodyRowInfo.getNr();
			// 清空不以列表头展示的行数据
			clearList.forEach(index -> cellInfoList.get(index)[0] = null);
			removeList.forEach(index -> {
				cellInfoList.remove((int) index);
			});
		}
	}

	/**
	 * 过滤隐藏列表头
	 * @param headRowInfo 列表头
	 * @param hideFields 隐藏字段
	 * @param lv1 是否顶级隐藏字段
	 * @return true：移除 false：保留
	 */
	private static boolean removeHead(ReportHeadRowInfo headRowInfo, Set<String> hideFields,
									  boolean lv1) {
		String codeAlias = lv1 ? headRowInfo.getCodeAlias()
				: FieldInfoUtil.getNumberAlias(headRowInfo.getCodeAlias());
		if (hideFields.contains(codeAlias)
				|| hideFields.contains(HEAD_MERGE_KEY + codeAlias)) {
			return true;
		}
		// Children are pruned in place by the same test, but a parent is kept even when all of its
		// children are removed.
		if (headRowInfo.getHasChildren()) {
			headRowInfo.getChildren().removeIf(child -> removeHead(child, hideFields, false));
			return false;
		}
		return false;
	}

	/**
	 * 收集隐藏字段
	 * @param reportManageConfigInfo 报表配置信息
	 * @return 隐藏外部字段编码别名集合
	 */
	private static Set<String> collectHideFields(ReportManageConfigInfo reportManageConfigInfo) {
		// Merge type "0" adds only the group field, "1" adds every nested child found recursively
		// under the merge prefix, "2" adds the group field and the direct child fields without
		// prefix; any other merge type adds nothing.
		Set<String> hideFields = Sets.newHashSetWithExpectedSize(16);
		for (RowFieldInfo row : reportManageConfigInfo.getRows()) {
			if(HRStringUtils.equals(row.getMergeType(), "0")) {
				if (row.getGroupName().ishCol()) {
					hideFields.add(row.getGroupName().getNumberAlias());
				}
				continue;
			}
			if(HRStringUtils.equals(row.getMergeType(), "1")) {
				ReportManageService.recursive(row._getChildFields(), field -> {
					if (field.ishCol()) {
						hideFields.add(HEAD_MERGE_KEY + field.getNumberAlias());
					}
				});
				continue;
			}
			if(HRStringUtils.equals(row.getMergeType(), "2")) {
				if (row.getGroupName().ishCol()) {
					hideFields.add(row.getGroupName().getNumberAlias());
				}
				List<FieldInfo> fields = row._getChildFields();
				for (FieldInfo field : fields) {
					if (field.ishCol()) {
						hideFields.add(field.getNumberAlias());
					}
				}
			}
		}
		return hideFields;
	}

}
