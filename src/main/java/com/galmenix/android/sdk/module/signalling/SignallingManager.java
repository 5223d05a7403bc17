/*
 * Drives a call's signalling through the NIM SignallingService. createChannel creates a custom
 * channel, its callback joins it, and a successful join sends an invite to each listed uuid. The
 * request id of each invite is kept per account so that cancels can name it later. Outcomes reach
 * the listener as stats or failure codes, with -1 for SDK exceptions. Every SDK call is
 * asynchronous, so channel and requestIds fill in later. The static helpers refuse, join or leave
 * without instance state.
 */
package com.galmenix.android.sdk.module.signalling;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.module.video.multi.listener.OnSignallingListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avsignalling.SignallingService;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SignallingManager {
    private OnSignallingListener listener;

    /**
     * An empty or non-numeric channelId is logged and leaves the field at 0, which is then passed
     * to join and acceptInviteAndJoin.
     */
    public SignallingManager(OnSignallingListener listener, String channelId, String signallingType) {
        if (!TextUtils.isEmpty(channelId)) {
            try {
                this.channelId = Long.parseLong(channelId);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        this.signallingType = signallingType;
        this.listener = listener;
    }

    private String channel;
    private long channelId;
    private String orderId;
    private long chatId;
    private String signallingType;

    /**
     * Cached JSON of CallCustomInfo; buildCustomInfo fills it on first use and bindOrderId clears
     * it.
     */
    private String customInfoJson;

    private List<Long> inviteeUuids;

    /**
     * Decremented on every invite so that two invites in the same millisecond get different
     * request ids.
     */
    private AtomicInteger inviteCounter = new AtomicInteger();

    //保存多个被邀请人
    private Map<String, String> requestIds = new HashMap<>();

    //创建信令完成
    public void createChannel(String orderId, long chatId, List<Long> inviteeUuids) {
        // Stored before the asynchronous create, because the join callback and later invites read
        // them.
        this.orderId = orderId;
        this.inviteeUuids = inviteeUuids;
        this.chatId = chatId;
        NIMClient.getService(SignallingService.class).create(ChannelType.CUSTOM, null, null)
                .setCallback(new RequestCallback<ChannelBaseInfo>() {
                    @Override
                    public void onSuccess(ChannelBaseInfo param) {
                        Logger.e("start message channel success");
                        // Joining comes first because joinChannel sets the channel that every
                        // invite builder uses.
                        joinChannel(param.getChannelId());
                        notifyStats("signalling_create",0);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.e("Signalling:create fail code --->" + code);
                        notifySignallingFail(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        notifySignallingFail(-1);
                        Logger.e("Signalling:create fail exception --->" + exception.getLocalizedMessage());
                    }
                });
    }

    /**
     * Set only by cancelAllInvites and never reset. Only sendPendingInvites checks it, so a cancel
     * before the join finishes stops the queued invites, while inviteUser called directly still
     * sends.
     */
    private boolean cancelled = false;

    private void joinChannel(String channel) {
        // Stored before the join so that the code-10420 path can still build invites for this
        // channel.
        this.channel = channel;
        NIMClient.getService(SignallingService.class)
                .join(channel, channelId, null, true).setCallback(new RequestCallback<ChannelFullInfo>() {
            @Override
            public void onSuccess(ChannelFullInfo param) {
                Logger.e("join message channel success");
                sendPendingInvites();
                notifyStats("signalling_joined",0);
            }

            @Override
            public void onFailed(int code) {
                Logger.e("Signalling:join fail code --->" + code);
                // Code 10420 takes the success path and sends the invites, but without the joined
                // stat.
                if(code == 10420){
                    //判定为已加入channel,发出
                    sendPendingInvites();
                }else{
                    notifySignallingFail(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("Signalling:join fail exception --->" + exception.getLocalizedMessage());
                notifySignallingFail(-1);
            }
        });
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /**
     * Lets accept, refuse and cancel act on a channel this instance did not create.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 取消对指定用户的邀请
     *
     * @param uuid 被邀请人
     */
    public void notifyCancel(final long uuid) {
        Logger.e("notifyCancel ---->" + uuid);
        if (requestIds == null) {
            return;
        }
        // The cancel stat is sent even when no request id is stored for the uuid.
        notifyStats("signalling_cancel",0);
        // Keys are decimal uuid strings, the same form inviteUser stores.
        String requestId = requestIds.get(String.valueOf(uuid));
        Logger.e("notifyCancel requestId---->" + requestId);
        if (!TextUtils.isEmpty(requestId)) {
            InviteParamBuilder builder = buildInviteParam(String.valueOf(uuid), requestId);
            NIMClient.getService(SignallingService.class).cancelInvite(builder).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Logger.e("cancel invite success");
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("cancel invite onFailed  code --->" + code);
                    // Codes 10201 and 10202 are logged and ignored. Any other failure falls back
                    // to a CANCEL_INVITE control message, while exceptions are only logged.
                    if (code == 10201 || code == 10202) {
                        Logger.e("ignore");
                    } else {
                        sendCancelControl(String.valueOf(uuid));
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.e("cancel invite exception --->" + exception.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 拒绝
     */
    public void sendRefuse(long account, String orderId) {
        notifyStats("signalling_refuse",0);
        // Sends the busy-line tag to the stored channel with no callback, so a failed send is not
        // reported.
        SignallingCustomEvent event = new SignallingCustomEvent("kNIMTagControlBusyLine", orderId);
        String info = new Gson().toJson(event);
        Logger.e("do refuse  info ---->" + info);
        NIMClient.getService(SignallingService.class).sendControl(channel, String.valueOf(account), info);
    }

    /**
     * 接听
     *
     * @param uuid
     * @param requestId
     */
    public void acceptInvite(String uuid, String requestId) {
        Logger.e("do accept signalling");
        // The builder uses the stored channel, which is null until createChannel's join or
        // setChannel has run.
        InviteParamBuilder inviteParamBuilder = buildInviteParam(uuid, requestId);
        // Success is only logged; failures and exceptions go to the listener.
        NIMClient.getService(SignallingService.class).acceptInviteAndJoin(inviteParamBuilder, channelId).setCallback(new RequestCallback<ChannelFullInfo>() {
            @Override
            public void onSuccess(ChannelFullInfo param) {
                Logger.e("accept success");
            }

            @Override
            public void onFailed(int code) {
                Logger.e(" accept onFailed code --->" + code);
                notifySignallingFail(code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e(" onException onFailed code --->" + exception.getLocalizedMessage());
                notifySignallingFail(-1);
            }
        });
    }

    /**
     * 忙线拒绝
     *
     * @param orderId
     * @param channelId
     * @param account
     */
    public static void sendBusyLineRefuse(String orderId, String channelId, String account) {
        // Static, so the channel and account come only from the arguments; no instance state is
        // read.
        SignallingCustomEvent event = new SignallingCustomEvent("kNIMTagControlBusyLine", orderId);
        String info = new Gson().toJson(event);
        Logger.e("do refuse  info ---->" + info);
        NIMClient.getService(SignallingService.class).sendControl(channelId, account, info);
    }

    /**
     * 携带自定义信息加入频道
     *
     * @param channel
     * @param customInfo
     * @param callback
     */
    public static void joinWithCustomInfo(String channel, String customInfo, final RequestCallback<ChannelFullInfo> callback) {
        Logger.e("do join customInfo ---->" + customInfo);
        // Joins with 0 in place of the numeric id; the caller's callback gets the result directly.
        NIMClient.getService(SignallingService.class)
                .join(channel, 0, customInfo, true).setCallback(callback);
    }

    private void notifySignallingFail(int code) {
        if(listener != null){
            listener.onSignallingFail(code);
        }
    }

    /**
     * After this, notifyStats and notifySignallingFail do nothing, so SDK callbacks still pending
     * report nothing. The channel and orderId are kept.
     */
    public void release() {
        Logger.e("signalling release");
        requestIds.clear();
        listener = null;
    }

    public void bindOrderId(String orderId, long chatId) {
        Logger.e("bindOrderIdAndChatId orderId --->" + orderId);
        this.orderId = orderId;
        this.chatId = chatId;
        // Clearing the cache makes the next invite or cancel rebuild the custom info with the new
        // orderId and chatId.
        this.customInfoJson = null;
    }

    public static void leaveChannel(String channelId, String info) {
        try {
            // Errors thrown while issuing the call are caught and logged; results are only logged.
            NIMClient.getService(SignallingService.class).leave(channelId, true, info).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Logger.e("rts send leave success");
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("rts send leave onFailed  code --->" + code);
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.e("rts send leave onFailed  exception --->" + exception.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private InviteParamBuilder buildInviteParam(String uuid, String requestId) {
        // Invite, cancel and accept all share this setup: offline delivery, the cached custom info
        // and the push config.
        InviteParamBuilder builder = new InviteParamBuilder(channel, uuid, requestId);
        builder.offlineEnabled(true);
        builder.customInfo(buildCustomInfo());
        builder.pushConfig(buildPushConfig());
        return builder;
    }

    private SignallingPushConfig buildPushConfig() {
        Map<String, Object> payload = new HashMap<>();
        payload.put("sound", "calling.mp3");
        // Push is enabled with an empty title and pushContent as the body, which is null until
        // setPushContent runs, plus a sound payload.
        return new SignallingPushConfig(true, "", pushContent, payload);
    }

    private String pushContent;

    /**
     * 邀请用户
     *
     * @param account
     */
    public void inviteUser(final long account) {
        Logger.e("Signalling: doInviteUser  uuid --->" + account);
        //生成唯一的 requestId
        String requestId = System.currentTimeMillis() + "" + inviteCounter.decrementAndGet() + "_id";
        String accountKey = String.valueOf(account);
        InviteParamBuilder builder = buildInviteParam(String.valueOf(account), requestId);
        // Stored before sending so that a cancel issued while the invite is in flight finds the
        // id; inviting the same account again overwrites the earlier id.
        requestIds.put(accountKey, requestId);
        NIMClient.getService(SignallingService.class).invite(builder).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Logger.e("do invite user success");
                notifyStats("signalling_invited",account);
            }

            @Override
            public void onFailed(int code) {
                Logger.e("do invite user fail  code --->" + code);
                // Codes 10201 and 10202 count as invited rather than as a failure.
                if (code == 10201 || code == 10202) {
                    notifyStats("signalling_invited",account);
                } else {
                    notifySignallingFail(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("do invite user exception   --->" + exception.getLocalizedMessage());
                notifySignallingFail(-1);
            }
        });
    }

    public void sendTransferConfirm(String orderId, String channel, final String account) {
        //对用户进行同意的 回复
        SignallingCustomEvent event = new SignallingCustomEvent("TRANSFER_CONFIRM", orderId);
        String info = new Gson().toJson(event);
        Logger.e("do send transfer confirm  info ---->" + info + "  ,channelId = " + channel + ",account=" + account);
        NIMClient.getService(SignallingService.class)
                .sendControl(channel, account, info).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Logger.e("sendConfirm onSuccess");
            }

            @Override
            public void onFailed(int code) {
                Logger.e("sendConfirm onFailed:code--->" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("sendConfirm exception:code--->" + exception.getLocalizedMessage());
            }
        });
    }

    /**
     * The value is the invited uuid for signalling_invited and 0 for the other stats.
     */
    private void notifyStats(String name,long value){
        if(listener != null){
            listener.onSignallingStats(name,value);
        }
    }

    public void cancelAllInvites() {
        //用于取消所有的invite
        cancelled = true;//控制所有的邀请均不发出
        // Entries are not removed here, so the ids stay until clearRequestId or release.
        Set<String> accounts = requestIds.keySet();
        notifyStats("signalling_cancel",0);
        Logger.e("do signalling cancel");
        for (final String account : accounts) {
            InviteParamBuilder builder = buildInviteParam(account, requestIds.get(account));
            NIMClient.getService(SignallingService.class).cancelInvite(builder).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Logger.e("cancel invite success");
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("cancel invite onFailed  code --->" + code);
                    if (code == 10201 || code == 10202) {
                        Logger.e("ignore");
                    } else {
                        // Falls back to a custom control message for that account.
                        sendCancelControl(account);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.e("cancel invite exception --->" + exception.getLocalizedMessage());
                }
            });
        }
    }

    private void sendCancelControl(String account) {
        //取消邀请失败时,走自定义控制消息方式取消
        SignallingCustomEvent event = new SignallingCustomEvent("CANCEL_INVITE", orderId);
        String info = new Gson().toJson(event);
        Logger.e("do cancelByCustom  info ---->" + info);
        NIMClient.getService(SignallingService.class).sendControl(channel, account, info);
    }

    private void sendPendingInvites(){
        //加入channel 后，需判断是否存在等待发邀请的信令
        if (inviteeUuids == null || inviteeUuids.isEmpty()) return;
        // Checked after the emptiness test, so an empty list returns without logging the cancel.
        if (cancelled) {
            Logger.e("start send invite,but find all cancel");
            return;
        }
        for (long uuid : inviteeUuids) {
            inviteUser(uuid);
        }
    }

    private String buildCustomInfo() {
        if(TextUtils.isEmpty(customInfoJson)){
            // chatId goes into the CallCustomInfo field named channelId.
            CallCustomInfo info = new CallCustomInfo(orderId, chatId, signallingType);
            customInfoJson = new Gson().toJson(info);
        }
        Logger.e("send custom info:"+customInfoJson);
        return customInfoJson;
    }

    /**
     * account must be the decimal uuid string used as the key by inviteUser.
     */
    public void clearRequestId(String account){
        Logger.e("signalling clear --->"+account);
        requestIds.remove(account);
    }
}
