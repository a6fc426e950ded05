/*
 * Groups four request/response codecs (auth, ST, logout, hello) behind a factory interface. Each
 * codec turns call arguments into a RequestPacket and parses reply bytes into a status or result.
 * EngineConnection copies a packet's command, subCommand, body, token and key into
 * Request.createEncryptRequest or sendRequest, so every field it reads has to be filled before the
 * packet is returned.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.qqgamemi.pbware.crypto.HexCodec;

import java.io.IOException;
import java.util.List;

public interface ProtocolFactory {
    
    /**
     * The constructor sets only command, subCommand and body; token and key stay null unless the
     * builder assigns them.
     */
    static class RequestPacket
    {
        public int command;
        public int subCommand;        
        public byte[] body;
        public byte[] token;
        public byte[] key;

        public RequestPacket(int command, int subCommand, byte[] body) {
            this.command = command;
            this.subCommand = subCommand;
            this.body = body;
        }
    }
    
    /**
     * Parsed result of an auth exchange, holding the credentials and hosts list of a login.
     */
    static class AuthResult
    {   
             
        public AuthStatus status;    
        public byte[] qtAuth;     
        public byte[] qtToken;
        public String qtAccessToken;
        public SSOAuthType authType;
        public long expireSec;
        public String openId;
        public String uuid;
        
        public String ssoIdentity;
        public List<ServerHost> hosts;
        @Override
        public String toString() {
         
            // The byte fields are shown hex-encoded, and a null hosts list is reported as size 0.
            return "AuthorityResult{status" + status + ", authType="+ authType + ", uuid=" + this.uuid + openId +
                    ", qtAuth=" +  HexCodec.encode(qtAuth) + ", qtToken=" + HexCodec.encode(qtToken) + ", qtAccessToken=" + qtAccessToken +
                    ", expiresSec=" + expireSec + ", hostsList.size=" + (hosts == null? 0 : hosts.size()) + "}";
        }     
        
    }
    
    public static interface AuthProtocol {
        RequestPacket buildRequest(String uuid, String accessToken,
                String openId, int ssoid, SSOAuthType authType);

        AuthResult parseResponse(byte[] body) throws IOException;
    }

    public static interface StProtocol {
        RequestPacket buildRequest(String uuid, String openId, byte[] qtAuth);

        /**
         * EngineConnection reads 0 as success, 1 as server error, 2 as an expired ticket, and
         * anything else as unknown.
         */
        int parseResponse(byte[] body) throws IOException;
    }

    public static interface LogoutProtocol {
        RequestPacket buildRequest(String uuid, String openId, byte[] qtAuth);
        /**
         * EngineConnection only logs this status; the engine is closed whatever it returns.
         */
        int parseResponse(byte[] body) throws IOException;
    }

    public static interface HelloProtocol {
        RequestPacket buildRequest();
        /**
         * EngineConnection treats a non-negative value as success and as the hello interval, and a
         * negative value or an IOException as a failed hello.
         */
        int parseResponse(byte[] body) throws IOException;
    }
        
    public abstract AuthProtocol getAuthProtocol();
    
    public abstract StProtocol getStProtocol();
    
    public abstract LogoutProtocol getLogoutProtocol();
    
    public abstract HelloProtocol getHelloProtocol();
}
