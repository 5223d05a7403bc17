/*
 * Tracks which accounts are in the call room and which have left, in Serializable lists so the
 * state can be saved in a Bundle.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomMembers implements Serializable {
    private List<String> mInRoomList = new ArrayList<>();
    private List<String> mLeavedList = new ArrayList<>();

    public RoomMembers() {
    }

    public void clear() {
        mInRoomList.clear();
        mLeavedList.clear();
    }

    /**
     * The lists allow duplicates, and a rejoin adds the account again.
     */
    public boolean find(String account) {
        return mInRoomList.contains(account);
    }

    boolean isLeaved(String account) {
        return mLeavedList.contains(account);
    }

    void join(String account) {
        mInRoomList.add(account);
    }

    /**
     * Removes only the first matching entry from the room list; an account stays on the left list
     * even after it rejoins.
     */
    void leave(String account) {
        mInRoomList.remove(account);
        mLeavedList.add(account);
    }
}
