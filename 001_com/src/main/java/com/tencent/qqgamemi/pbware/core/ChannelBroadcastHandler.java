/*
 * Receives network broadcasts for commands 65535 and 65536. For 65535, broadcasts of channel type
 * 0 with subcommands 1 to 3 become ChannelEvent objects posted on the default EventBus. Command
 * 65536 goes to its own handler.
 */
package com.tencent.qqgamemi.pbware.core;

import com.tencent.qqgamemi.pbware.eventbus.EventBus;
import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.ChannelBroadcast;
import com.tencent.qt.base.net.Message;

/**
 * 处理频道广播事件
 *
 */


public class ChannelBroadcastHandler implements BroadcastHandler{

    @Override
    public boolean match(int command, int subcmd, int seq) {
        if(command == 65535 || command == 65536) {
            return true;
        }
        return false;
    }

    @Override
    public void onBroadcast(Message message) {
        if(message.command == 65535) {
            dispatchChannelBroadcast(message);
        }else if(message.command == 65536) {
           onChannelMessage(message);
        }
    }

    private void onChannelMessage(Message message) {
        if(message.subcmd == 1) {
        }
    }

    private void dispatchChannelBroadcast(Message message) {
        // Command 65535 messages must be ChannelBroadcast instances, or this cast throws
        // ClassCastException.
        ChannelBroadcast channelBroadcast = (ChannelBroadcast) message;
        if(channelBroadcast.getChannelType() != 0) {
            return;
        }

        // Each handled subcommand maps to the event constant with the same value; any other
        // subcommand posts nothing.
        switch (message.subcmd) {
            case 1:
                postChannelEvent(ChannelEvent.EVENT_USER_IN_CHANNEL);
                break;

            case 2:
                postChannelEvent(ChannelEvent.EVENT_USER_OUT_CHANNEL);
                break;

            case 3:

                postChannelEvent(ChannelEvent.EVENT_GAME_BEGIN);
                break;

        }
    }


    private void postChannelEvent(int event) {
        EventBus.getDefault().post(new ChannelEvent(event));
    }

    public static class ChannelEvent {
        public final static int EVENT_USER_IN_CHANNEL = 1;

        public static final int EVENT_USER_OUT_CHANNEL = 2;

        public static final int EVENT_GAME_BEGIN = 3;

        public ChannelEvent(int event) {
            type = event;
        }

        private int type;
    }
}
