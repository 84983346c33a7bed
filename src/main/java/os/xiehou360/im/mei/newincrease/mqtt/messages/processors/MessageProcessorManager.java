/*
 * Routes each incoming message, given as a topic string and a JSON payload, to handlers. A single
 * eagerly built instance registers a fixed list of processors once. dispatchMessage sends app
 * broadcast topics and most channel topics to one background thread, where ProcessRunner parses
 * the payload and calls every processor whose type matches the data's type. Channel topics
 * containing "penetration" skip the processors: they are parsed on the calling thread and re-sent
 * as an Android broadcast. Because the executor has one thread, queued messages are handled one at
 * a time, in submission order.
 */
package os.xiehou360.im.mei.newincrease.mqtt.messages.processors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import os.xiehou360.im.mei.newincrease.mqtt.messages.BizData;
import os.xiehou360.im.mei.newincrease.mqtt.messages.Payload;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.app.AppBroadcastMsgProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.BarrageMsgBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.ChannelBannerBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.ChannelCarBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.EmotionMsgBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.GiftMsgBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.GuestLiveChangeBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.GuestPubForbidBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.NormalMsgBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.PenetrationBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.PublishMuteBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.PublishPrepareBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.PublishStartBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.PublishStopBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.SystemChannelMsgBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.broadcast.TemplateChangeBroadcastProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.AdminSetExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.ConferenceMuteExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.ConferenceStartExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.ConferenceStopExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.ForbidOpenExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.ForbidStartExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.HistoryMsgExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.HostEnterConferenceExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.HostExitConferenceExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.PenertrationExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.PublishInviteExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.PublishStartExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.PublishStopExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.SubscribeChannelExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.TopGiftExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.channel.exclusive.VisitorKickChannelExclusiveProcessor;
import os.xiehou360.im.mei.newincrease.mqtt.topics.app.AppServerBroadcastTopic;

/**
 * 消息分发管理器。
 */
public final class MessageProcessorManager {

    private static final String TAG = MessageProcessorManager.class.getName();

    /**
     * Created when the class loads, so the constructor and its registration run exactly once, and
     * every caller shares this list and executor.
     */
    private static final MessageProcessorManager INSTANCE = new MessageProcessorManager();

    /**
     * 后台线程执行器。
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Written only in the constructor and afterwards only read by ProcessRunner on the executor
     * thread. Insertion order is the order in which matching processors run.
     */
    private List<MessageProcessor> processorList = new ArrayList<MessageProcessor>();

    /**
     * Order matters only when several processors report the same type, since each match is called
     * in turn. A processor left out of this list never receives its type.
     */
    private MessageProcessorManager() {
        // APP消息
        processorList.add(new AppBroadcastMsgProcessor());

        // 会议室频道、观众视频
        processorList.add(new PublishStartBroadcastProcessor());
        processorList.add(new PublishStopBroadcastProcessor());
        processorList.add(new PublishPrepareBroadcastProcessor());
        processorList.add(new TemplateChangeBroadcastProcessor());
        processorList.add(new GuestLiveChangeBroadcastProcessor());
        processorList.add(new GuestPubForbidBroadcastProcessor());
        processorList.add(new NormalMsgBroadcastProcessor());
        processorList.add(new BarrageMsgBroadcastProcessor());
        processorList.add(new EmotionMsgBroadcastProcessor());
        processorList.add(new GiftMsgBroadcastProcessor());
        processorList.add(new SystemChannelMsgBroadcastProcessor());
        processorList.add(new ChannelCarBroadcastProcessor());
        processorList.add(new ChannelBannerBroadcastProcessor());
        // Channel topics containing "penetration" are rebroadcast by dispatchMessage without
        // reaching this list. Penetration processors here therefore only run for payloads that
        // arrive on other topics.
        processorList.add(new PenetrationBroadcastProcessor());
        processorList.add(new PublishStartExclusiveProcessor());
        processorList.add(new PublishStopExclusiveProcessor());
        processorList.add(new PublishInviteExclusiveProcessor());

        // 聊天室频道
        processorList.add(new ConferenceStartExclusiveProcessor());
        processorList.add(new ConferenceStopExclusiveProcessor());
        processorList.add(new HostEnterConferenceExclusiveProcessor());
        processorList.add(new HostExitConferenceExclusiveProcessor());
        processorList.add(new HistoryMsgExclusiveProcessor());
        processorList.add(new ConferenceMuteExclusiveProcessor());
        processorList.add(new PublishMuteBroadcastProcessor());
        processorList.add(new ForbidOpenExclusiveProcessor());
        processorList.add(new ForbidStartExclusiveProcessor());

        processorList.add(new VisitorKickChannelExclusiveProcessor());
        processorList.add(new AdminSetExclusiveProcessor());
        processorList.add(new SubscribeChannelExclusiveProcessor());

        // 礼物模块
        processorList.add(new TopGiftExclusiveProcessor());

        processorList.add(new PenertrationExclusiveProcessor());
    }

    public static MessageProcessorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Picks a path by substring tests on the topic. The app broadcast literal is checked first, so
     * a topic matching both it and "channel/" goes to the executor. A topic matching neither is
     * dropped without a log.
     */
    public void dispatchMessage(Context context, String topic, String payload) {
        try {
            // A new topic object is built on each call just to read its literal. Because contains
            // is used, the literal may sit anywhere in the topic.
            if (topic.contains(new AppServerBroadcastTopic().getLiteral())) {
                executorService.submit(new ProcessRunner(context, topic, payload));
            } else if (topic.contains("channel/")) {
                // This branch runs synchronously on the caller's thread, so its parsing errors
                // reach the catch below, unlike queued work.
                if (topic.contains("penetration")) {
                    Gson gson = new Gson();
                    Payload p = gson.fromJson(payload, Payload.class);
                    // If fromJson yields null, as it does for an empty payload string, p.getData()
                    // throws and the catch below logs it.
                    BizData data = p.getData();

                    Intent intent = new Intent("com.xiehou360.im.mei.channel.penetrationMsg");
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    // Only the data object is re-serialized into "msg"; the payload's action and
                    // messageTime are not forwarded.
                    intent.putExtra("msg", gson.toJson(data));
                    // putExtras merges the bundle into the extras that already hold "msg", so
                    // receivers see both "msg" and "type", with type always 0 on this path.
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                } else {
                    executorService.submit(new ProcessRunner(context, topic, payload));
                }
            }
        } catch (Exception e) {
            // Logs the topic and payload but not the exception itself, and nothing is rethrown.
            // Exceptions thrown later inside a ProcessRunner are held in the Future returned by
            // submit, which is discarded, so they never reach this catch.
            Log.e(TAG, String.format("gson raises error while processing topic: %s, payload: %s", topic, payload));
        }
    }

    /**
     * Carries one message to the executor thread. Being an inner class, it reads the enclosing
     * manager's processorList.
     */
    private class ProcessRunner implements Runnable {

        Context context;
        String topic;
        String payloadJson;

        ProcessRunner(Context context, String topic, String payloadJson) {
            this.context = context;
            this.topic = topic;
            this.payloadJson = payloadJson;
        }

        @Override
        public void run() {
            Gson gson = new Gson();
            // Parsing happens here, off the caller's thread. A malformed payload, or one without
            // data, throws on this line or the next and ends the task with nothing logged.
            Payload payload = gson.fromJson(payloadJson, Payload.class);
            int processType = payload.getData().getType();
            BizData data = payload.getData();

            // Every processor is checked, and each match runs without stopping the scan. For
            // example, data type 20001 calls process on each processor whose getProcessType
            // returns 20001, while a type no processor reports is ignored.
            for (MessageProcessor processor : processorList) {
                if (processType == processor.getProcessType()) {
                    processor.process(context, topic, data);
                }
            }
        }
    }
}
