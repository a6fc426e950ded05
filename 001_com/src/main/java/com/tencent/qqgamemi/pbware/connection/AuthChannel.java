/*
 * Describes the pieces of an authentication exchange. Accessors hand out three sending channels
 * and a requester. The requester builds the auth request Packet and parses the server reply into
 * an AuthResult. Each channel creates a Packet and sends raw bytes, returning an int or throwing
 * IOException. QtChannel and SsoChannel take a uuid, openid and payload to build a packet, while
 * ImsdkChannel takes no arguments. Packet gets command, subCommand and payload from its
 * constructor, and digest and key stay null until assigned.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.qqgamemi.pbware.crypto.HexCodec;

import java.io.IOException;
import java.util.List;

public interface AuthChannel
{
    QtChannel getQtChannel();

    SsoChannel getSsoChannel();

    ImsdkChannel getImsdkChannel();
    
    AuthRequester getAuthRequester();

    public static interface AuthRequester
    {
        AuthChannel.Packet buildRequest(long appId, String imSdkTicket, int imSdkType, long requestId, int idc);

        AuthChannel.AuthResult parseResult(byte[] payload) throws IOException;
    }

    public static interface ImsdkChannel
    {
        AuthChannel.Packet createPacket();

        int send(byte[] data) throws IOException;
    }

    public static interface QtChannel
    {
        AuthChannel.Packet createPacket(String uuid, String openid, byte[] payload);

        int send(byte[] data) throws IOException;
    }

    public static interface SsoChannel
    {
        AuthChannel.Packet createPacket(String uuid, String openid, byte[] payload);

        int send(byte[] data) throws IOException;
    }

    public static class AuthResult
    {
        public AuthStatus status;
        public SSOAuthType authType;
        public String uuid;
        public String openId;
        public byte[] qtAuth;
        public byte[] qtToken;
        public String qtAccessToken;
        public long expiresSec;
        public List<ServerAddress> hosts;
        public String ssoIdentity;
        
        @Override
        public String toString()
        {
            // Byte fields pass through HexCodec.encode, so a null array prints as "null". hosts
            // prints only its size, which is 0 when the list is null.
            return "AuthorityResult{status"+status+", authType="+authType+", uuid="+uuid+openId+", qtAuth="+HexCodec.encode(qtAuth)+
                ", qtToken="+HexCodec.encode(qtToken)+", qtAccessToken="+qtAccessToken+", expiresSec="+expiresSec+", hostsList.size="+(hosts != null ? hosts.size() : 0)+"}";
        }
    }

    public static class Packet
    {
        public int command;
        public int subCommand;
        public byte[] payload;
        public byte[] digest;
        public byte[] key;

        public Packet(int command, int subCommand, byte[] payload)
        {
            this.command = command;
            this.subCommand = subCommand;
            this.payload = payload;
        }
    }
}
