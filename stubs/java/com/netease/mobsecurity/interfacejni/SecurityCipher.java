// Stand-in for NetEase mobsecurity's native white-box SecurityCipher: the same cipher as SecruityInfo.
package com.netease.mobsecurity.interfacejni;

import android.content.Context;

public class SecurityCipher {
    public SecurityCipher(Context context) {
    }

    public String getWBEncryptString(String value) {
        return SecruityInfo.encrypt(value);
    }
}
