/*
 * An Android service that connects to an XMPP push server when it is created. It reads the host
 * and port that ServiceManager stored in shared preferences, logs in, and posts each incoming
 * message stanza as a notification that opens the app. Connecting and disconnecting are tasks on
 * one single-thread executor, so the disconnect queued by onDestroy runs only after a connect
 * already in progress has finished. On the first run no username is stored, so connect registers a
 * random account and saves its credentials for later runs. Failures are only logged; nothing
 * retries the connection.
 */
package com.synorio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.synorio.wwp.R;

import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/** Keeps an XMPP connection to the push server and shows each message it sends as a notification. */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);
	private static final String CHANNEL = "push";

	// Connecting and disconnecting run one after the other on this thread.
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Written by connect on the executor thread and read by onDestroy's task on that same thread.
	 * It stays null when building the connection throws.
	 */
	private XMPPTCPConnection connection;
	/**
	 * Incremented before each notify, so successive messages get ids 1, 2, 3 and none replaces an
	 * earlier notification.
	 */
	private int notificationId;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound; returning null refuses any bind.
		return null;
	}

	@Override
	public void onCreate() {
		executor.execute(new Runnable() {
			public void run() {
				connect();
			}
		});
	}

	@Override
	public void onDestroy() {
		executor.execute(new Runnable() {
			public void run() {
				if (connection != null)
					connection.disconnect();
			}
		});
		// shutdown still runs the disconnect already queued but accepts no further tasks.
		executor.shutdown();
	}

	private void connect() {
		SharedPreferences prefs = getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		String host = prefs.getString(ServiceManager.XMPP_HOST, "");
		try {
			// The settings give a host and port only: the connection is plain, without TLS.
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(host)
					.setHostAddress(InetAddress.getByName(host)).setPort(prefs.getInt(ServiceManager.XMPP_PORT, 5222))
					.setSecurityMode(SecurityMode.disabled).build());
			connection.addConnectionListener(new AbstractConnectionListener() {
				public void connectionClosedOnError(Exception e) {
					Log.e(LOGTAG, "Connection to the push server lost", e);
				}
			});
			connection.addAsyncStanzaListener(new StanzaListener() {
				public void processStanza(Stanza packet) {
					// Runs on Smack's asynchronous listener thread. The MESSAGE filter below
					// ensures that only Message stanzas reach this cast.
					showNotification((Message) packet);
				}
			}, StanzaTypeFilter.MESSAGE);
			// Both listeners are registered before connecting, so messages that arrive as soon as
			// the session opens are handled.
			connection.connect();
			String username = prefs.getString(ServiceManager.XMPP_USERNAME, null);
			String password = prefs.getString(ServiceManager.XMPP_PASSWORD, null);
			// The first time, the service makes itself an account and keeps it.
			if (username == null) {
				// A UUID with its dashes removed is 32 hex characters; one is used as the local
				// part and another as the password.
				username = UUID.randomUUID().toString().replace("-", "");
				password = UUID.randomUUID().toString().replace("-", "");
				AccountManager accountManager = AccountManager.getInstance(connection);
				accountManager.sensitiveOperationOverInsecureConnection(true);
				accountManager.createAccount(Localpart.from(username), password);
				// The credentials are saved only after createAccount succeeds. If it throws,
				// nothing is stored and the next start tries a new random account.
				prefs.edit().putString(ServiceManager.XMPP_USERNAME, username)
						.putString(ServiceManager.XMPP_PASSWORD, password).commit();
			}
			connection.login(username, password);
			Log.i(LOGTAG, "Logged in to the push server as " + username);
		} catch (Exception e) {
			Log.e(LOGTAG, "Could not connect to the push server " + host, e);
		}
	}

	private void showNotification(Message message) {
		int icon = getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, MODE_PRIVATE)
				.getInt(ServiceManager.NOTIFICATION_ICON, R.drawable.icon);
		// The launch intent opens the app's main screen. Request code 0 gives every notification
		// the same PendingIntent.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel with an id that already exists keeps that channel's existing
		// settings, so calling this for each message is allowed.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(++notificationId, new Notification.Builder(this, CHANNEL).setSmallIcon(icon)
				.setContentTitle(message.getSubject()).setContentText(message.getBody()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build());
	}
}
