/*
 * Common base for response models: Serializable, with serialVersionUID fixed at 2.
 */
package com.cyvatro.response.model;

import com.cyvatro.proguard.IKeepClass;

import java.io.Serializable;

public class BaseNetModel implements IKeepClass, Serializable {

    public static final long serialVersionUID=0X02;

}
