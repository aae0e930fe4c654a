package com.qihoo.appupdate;

/**
 * 用于客户端传入版本号和版本名称
 *
 */
public interface ProxyConfig {

    /**
     * 获取版本号
     */
    public int getVersionCode();

    /**
     * 获取版本名称
     */
    public String getVersionName();

}
