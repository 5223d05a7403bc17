package com.galmenix.android.sdk.module.member.data;

import java.io.Serializable;
import java.util.List;

/**
 * The user and the user's family members who can be called for.
 */
public class Members implements Serializable {
    /**
     * Gson leaves this null when the response has no members field.
     */
    public List<Member> members;

    public static class Member implements Serializable {
        public long id;
        public String name;
        // 关系，如 本人、子女
        public String relation;
    }
}
