package com.brimetor.common.utils;

/**
 * 权限申请结果处理
 */
public class ProcessResultUtil {
}
