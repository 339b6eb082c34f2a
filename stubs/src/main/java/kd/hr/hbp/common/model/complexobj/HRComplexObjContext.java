/*
 * Stand-in for the HR base platform's query context: the ES paging state of the last query.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.Map;

public class HRComplexObjContext {

    private Map<Integer, Object[]> objSortValueMap;

    private Map<Integer, Map<String, Object>> afterKeyMap;

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }
}
