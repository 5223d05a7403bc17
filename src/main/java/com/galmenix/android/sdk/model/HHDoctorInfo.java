/*
 * Serializable doctor record with profile fields and nested login data, plus two derived helpers:
 * a display label for the department and a department check.
 */
package com.galmenix.android.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class HHDoctorInfo implements Serializable {
    public String id;
    public String doctorid;
    public String name;
    //职称
    public String title;
    //工作年限
    public int workyear;
    //擅长
    public String speciality;

    //所属科室
    public String department;
    //头像
    public String photourl;
    public String license;

    //视频医生的访问，包含uuid，videoToken等
    public HHLoginModel login;

    //所属医院
    public String hospital;

    public String logo;

    public String serviceTypeStatus;

    /**
     * Appends the speciality in parentheses when it is present, so department X with speciality Y
     * gives "X(Y)"; an empty speciality yields the department alone, and a null department becomes
     * the text "null".
     */
    public String getShowDept() {
        String special = "";
        if (!TextUtils.isEmpty(speciality)) {
            special = "(" + speciality + ")";
        }
        return department + special;
    }

    public boolean isMobileDoctor() {
        // True only on an exact match with the fixed department string; a null department returns
        // false.
        return TextUtils.equals(department, "专科");
    }
}
