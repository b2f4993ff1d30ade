/*
 * Empty serializable type with no fields, carried by ConnectRequestInfo.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;

public class M2ScaleConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
}
