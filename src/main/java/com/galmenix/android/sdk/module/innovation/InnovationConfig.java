/*
 * Global static switches read across the SDK; SdkInitializer reads openLoginInfo when it builds
 * the NIM login info.
 */
package com.galmenix.android.sdk.module.innovation;

import java.io.Serializable;

public class InnovationConfig implements Serializable {

	public static boolean interceptInComing = false;
    public static boolean showDoctor;
    /** 使用自定义登录信息，默认false，如果开启，SDK会通过OnGetLoginInfo接口获取登录信息*/
    public static boolean openLoginInfo = false;
}
