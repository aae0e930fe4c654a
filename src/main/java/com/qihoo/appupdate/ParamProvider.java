package com.qihoo.appupdate;

import java.util.Map;

/**
 * 参数提供者接口，用于收集请求参数
 */
public abstract class ParamProvider {
    /**
     * 获取请求参数
     */
    public abstract Map<String, String> getParams();
}
