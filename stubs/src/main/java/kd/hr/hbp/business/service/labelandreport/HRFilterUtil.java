/*
 * Stand-in for the HR platform's conversion of a report's data filter condition into a query
 * filter. The condition is a JSON list of {"fieldAlias", "compareType", "value"}, all of which
 * must hold; each alias is turned into its query field's path.
 */
package kd.hr.hbp.business.service.labelandreport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

public class HRFilterUtil {

    public static QFilter condition2QFilter4HRReport(String condition, String queryFieldsJson) {
        JSONArray conditions = JSON.parseArray(condition);
        JSONArray queryFields = JSON.parseArray(queryFieldsJson);
        QFilter result = null;
        for (int i = 0; conditions != null && i < conditions.size(); i++) {
            JSONObject item = conditions.getJSONObject(i);
            String path = item.getString("fieldAlias");
            for (int j = 0; queryFields != null && j < queryFields.size(); j++) {
                if (path.equals(queryFields.getJSONObject(j).getString("fieldAlias"))) {
                    path = queryFields.getJSONObject(j).getString("fieldPath");
                }
            }
            QFilter filter = new QFilter(path, item.getString("compareType"), item.get("value"));
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }
}
