/*
 * Stand-in for the host platform's code rule service: the number of a new bill.
 */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

    String getNumber(String entityNumber, DynamicObject bill, String orgId);
}
