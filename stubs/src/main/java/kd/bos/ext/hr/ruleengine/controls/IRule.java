/*
 * Stand-in for the HR rule engine's control contract; here only the F7 parameters of a query
 * field, read from its HR filter param "entity.nameField.numberField".
 */
package kd.bos.ext.hr.ruleengine.controls;

public interface IRule {

    default F7Param getF7Param(String[] hrFilterParam) {
        return new F7Param(hrFilterParam[0], hrFilterParam.length > 1 ? hrFilterParam[1] : null, hrFilterParam.length > 2 ? hrFilterParam[2] : null);
    }

    /** The entity an F7 lists and its name and number fields. */
    class F7Param {

        private final String entityNumber;

        private final String nameField;

        private final String numberField;

        public F7Param(String entityNumber, String nameField, String numberField) {
            this.entityNumber = entityNumber;
            this.nameField = nameField;
            this.numberField = numberField;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public String getNameField() {
            return nameField;
        }

        public String getNumberField() {
            return numberField;
        }
    }
}
