/*
 * Abstract, empty, serializable parent shared by the scale DTO types.
 */
package com.zalsarel.lib.core.scan.protocal;

import java.io.Serializable;

public abstract class DTOManafactureBase implements Serializable {
	private static final long serialVersionUID = 1L;
}
