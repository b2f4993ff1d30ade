/*
 * Empty scale DTO with no fields, declared as the M2 parse method's return type.
 */
package com.zalsarel.lib.core.scan.protocal;

public class DTOScaleManafactureV3 extends DTOManafactureBase {

    private static final long serialVersionUID = 1L;

}
