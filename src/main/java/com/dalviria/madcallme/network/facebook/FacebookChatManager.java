/*
 * Manages a single XMPP connection to Facebook's chat service and uses it to deliver one chat
 * message to a Facebook friend. getInstance builds the connection once, registering the
 * X-FACEBOOK-PLATFORM SASL mechanism and the trust store. Callers then need connect, then logIn
 * with the API key and access token, then sendMessage. logIn is the only place the roster is
 * cached, and sendMessage checks that cache. Because sendMessage disconnects after an attempt,
 * another message needs connect and logIn again.
 */
package com.dalviria.madcallme.network.facebook;

import java.io.File;
import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public final class FacebookChatManager
{
    public static final String TAG = "VoiceChanger";

    // This is the fb chat service host and port
    private final String SERVER = "chat.facebook.com";
    /**
     * Standard XMPP client port, used for the plain connection that SASL then authenticates.
     */
    private final int PORT = 5222;

    private final String FACEBOOK_MECHANISM = "X-FACEBOOK-PLATFORM";

    private final XMPPConnection connection;
    /**
     * Lazily created by getInstance and shared by every caller afterwards.
     */
    private static FacebookChatManager chatManager;

    /**
     * Snapshot of the roster taken at login; sendMessage searches it to turn a user id into a full
     * JID.
     */
    private Collection<RosterEntry> mContacts;

    private FacebookChatManager()
    {
        ConnectionConfiguration connFig = new ConnectionConfiguration(SERVER, PORT);
        connFig.setSASLAuthenticationEnabled(true);

        // Configure how to store server certificates
        connFig.setTruststoreType("BKS");

        // Use the configured trust store, falling back to the default BKS store location
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null)
        {
            // For example, with java.home set to /system this gives
            // /system/etc/security/cacerts.bks.
            path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
        }
        connFig.setTruststorePath(path);

        // Smack reads this value in milliseconds, so replies may take up to 1,000,000 ms, about
        // 16.7 minutes, before a call times out.
        SmackConfiguration.setPacketReplyTimeout(1000000);

        connection = new XMPPConnection(connFig);

        SASLAuthentication.registerSASLMechanism(FACEBOOK_MECHANISM, SASLXFacebookPlatformMechanism.class);
        // Index 0 puts the Facebook mechanism first in Smack's preference list, so it is tried
        // before the standard mechanisms.
        SASLAuthentication.supportSASLMechanism(FACEBOOK_MECHANISM, 0);

        // Packet debugging would print the authentication exchange, including the access token
        Connection.DEBUG_ENABLED = false;
    }

    public static FacebookChatManager getInstance()
    {
        if (chatManager == null)
        {
            chatManager = new FacebookChatManager();
        }

        return chatManager;
    }

    public boolean connect()
    {
        boolean result = true;
        // An open connection counts as success without reconnecting.
        if (!connection.isConnected())
        {
            try
            {
                connection.connect();
            }
            catch (XMPPException e)
            {
                e.printStackTrace();
                // On failure the half-open socket is torn down so a later call starts clean.
                connection.disconnect();
                
                result = false;
            }
        }
        
        return result;
    }

    public boolean logIn(String apiKey, String accessToken)
    {
        boolean result = true;
        if (!connection.isAuthenticated())
        {
            try
            {
                // The API key is passed as the user name and the access token as the password; the
                // X-FACEBOOK-PLATFORM mechanism registered in the constructor is what uses them. A
                // null resource leaves the choice to Smack.
                connection.login(apiKey, accessToken, null);

                Roster roster = connection.getRoster();
                mContacts = roster.getEntries();
                // Sent only after the roster is loaded, announcing the client as available with an
                // empty status.
                setPresenceState(Presence.Type.available, "");
            }
            catch (XMPPException e)
            {
                connection.disconnect();
                e.printStackTrace();

                result = false;
            }
        }
        
        return result;
    }

    public void setPresenceState(Presence.Type type, String message)
    {
        Presence presence = new Presence(type);
        presence.setStatus(message);
        connection.sendPacket(presence);
    }

    /**
     * Sends to the roster entry whose JID names userId ("-" + userId on Facebook's chat), and says
     * whether the message went. It does nothing unless the connection is open, authenticated and a
     * roster was loaded. When those hold, it always disconnects afterwards, even if no contact
     * matched or the send failed.
     */
    public boolean sendMessage(String userId, String message)
    {
        boolean result = false;
        String mXmppReceiverId = null;
        if (connection != null && connection.isConnected() && connection.isAuthenticated() && mContacts != null)
        {
            for (RosterEntry entry : mContacts)
            {
                String user = entry.getUser();
                if (user != null && (StringUtils.parseName(user).equals(userId) || StringUtils.parseName(user).equals("-" + userId)))
                {
                    mXmppReceiverId = user;
                    break;
                }
            }

            if (mXmppReceiverId != null)
            {
                // No message listener is attached, so replies on this chat are not handled here.
                Chat currentChat = connection.getChatManager().createChat(mXmppReceiverId, null);
                try
                {
                    currentChat.sendMessage(message);
                    result = true;
                }
                catch (XMPPException e1)
                {
                    e1.printStackTrace();
                }
            }

            connection.disconnect();
        }
        return result;
    }
}
