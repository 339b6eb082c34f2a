/*
 * Stand-in for the host platform's organization property: the organization function and view
 * scheme it picks from.
 */
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {

    private String orgFunc;

    private OrgViewSchemeProp orgViewScheme;

    public String getOrgFunc() {
        return orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }
}
