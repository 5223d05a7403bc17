package com.brimetor.common.utils;

/**
 * 权限申请结果处理（JsPay 只声明了字段，未使用）
 */
public class ProcessResultUtil {
}
