package com.qihoo.appupdate;

/**
 * 用于客户端传入更新请求所走的代理（主机和端口）
 *
 */
public interface ProxyConfig {

    /**
     * 获取代理主机，不走代理时为null
     */
    public String getProxyHost();

    /**
     * 获取代理端口
     */
    public int getProxyPort();

}
