/*
 * Serializable holder for one request: a module name, a method name and an insertion-ordered
 * parameter map, each null until set.
 */
package com.telreza.ae.mobile;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class RequestData implements Serializable {

    private static final long serialVersionUID = -8453410176493269979L;

    public static final String MODULE_NAME = "module";
    public static final String METHOD_NAME = "methodName";
    public static final String PARMETER_MAP = "parameterMap";

    private String module = null;
    private String methodName = null;
    private LinkedHashMap<String, Object> parameterMap = null;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public LinkedHashMap<String, Object> getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(LinkedHashMap<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }

    @Override
    public String toString() {
        // Joins methodName and the map's text with a comma, e.g. "list,{page=1}"; module is not
        // included, and an unset field prints as null.
        return methodName + "," + parameterMap;
    }
}
