package com.brimetor.common.interfaces;

/**
 * 请求结果回调，失败时 bean 为 null
 */
public abstract class CommonCallback<T> {

    /**
     * Receives null when code is not 0 or info is empty.
     */
    public abstract void callback(T bean);
}
