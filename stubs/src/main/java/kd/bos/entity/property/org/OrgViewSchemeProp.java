/*
 * Stand-in for the host platform's organization view scheme of an organization property.
 */
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {

    private String number;

    public String getNumber() {
        return number;
    }
}
