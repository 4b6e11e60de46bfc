/*
 * Stand-in for the push server (an XMPP server that sends notifications to the phones; it commands
 * other machines, so it is a plain stand-in, not rebuilt). On 127.0.0.1:5222, without TLS, it speaks
 * just the XMPP the app's push service needs: the stream, in-band account registration (XEP-0077),
 * SASL PLAIN login, resource binding and session, an empty roster; other IQs get an empty result.
 * send() hands every available client one notification: a message whose subject is the title and
 * body the text (plain text, not escaped). Accounts live in memory as long as this instance.
 */
package com.synorio.stub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushServer implements Closeable {
	/** One whole top-level piece of the client's stream: declaration, stream tag or stanza. */
	private static final Pattern PIECE = Pattern.compile(
			"\\s*(<\\?xml[^>]*>|<stream:stream[^>]*>|</stream:stream>|<(\\w+)[^>]*?/>|<(\\w+)[^>]*>.*?</\\3>)", Pattern.DOTALL);

	private final ServerSocket socket;
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final Map<String, Writer> online = new ConcurrentHashMap<>();
	private final Map<String, String> jids = new ConcurrentHashMap<>();

	private interface Job {
		void run() throws IOException;
	}

	public PushServer() throws IOException {
		socket = new ServerSocket(5222, 50, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		daemon(() -> {
			while (true) {
				Socket s = socket.accept();
				daemon(() -> serve(s));
			}
		});
	}

	/** Registered accounts: user name to password. */
	public Map<String, String> accounts() {
		return new HashMap<>(accounts);
	}

	/** User names of the clients logged in and available (initial presence sent) now. */
	public Set<String> online() {
		return new HashSet<>(online.keySet());
	}

	/** Sends one notification to each available client; returns how many got it. */
	public int send(String title, String text) throws IOException {
		for (Map.Entry<String, Writer> e : online.entrySet())
			write(e.getValue(), "<message type='normal' to='" + jids.get(e.getKey()) + "'><subject>" + title
					+ "</subject><body>" + text + "</body></message>");
		return online.size();
	}

	/** Stops listening; clients already connected are served until they leave. */
	public void close() throws IOException {
		socket.close();
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// socket closed
			}
		}, "stub-push-server");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) throws IOException {
		Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		StringBuilder buf = new StringBuilder();
		char[] chunk = new char[4096];
		String user = null, domain = "";
		try {
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.append(chunk, 0, n);
				for (Matcher m = PIECE.matcher(buf); m.lookingAt(); m = PIECE.matcher(buf)) {
					String el = m.group(1);
					buf.delete(0, m.end());
					if (el.startsWith("<stream:stream")) {
						domain = attr(el, "to");
						write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream="
								+ "'http://etherx.jabber.org/streams' id='" + System.nanoTime() + "' from='" + domain
								+ "' version='1.0'><stream:features>" + (user == null
										? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism>"
												+ "</mechanisms><register xmlns='http://jabber.org/features/iq-register'/>"
										: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
												+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
								+ "</stream:features>");
					} else if (el.startsWith("</stream:stream")) {
						write(out, "</stream:stream>"); // the client then closes the socket
					} else if (el.startsWith("<auth")) {
						// PLAIN: authzid NUL user NUL password
						String[] p = new String(Base64.getDecoder().decode(text(el, "auth")), StandardCharsets.UTF_8)
								.split("\0", -1);
						// The authzid is ignored here, while SASL PLAIN lets a server refuse a
						// login whose authzid names someone the user may not act as.
						boolean ok = p.length == 3 && p[2].equals(accounts.get(p[1]));
						user = ok ? p[1] : null;
						write(out, ok ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
								: "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
					} else if (el.startsWith("<presence") && user != null) {
						if (attr(el, "type").equals("unavailable"))
							online.remove(user);
						else
							online.put(user, out);
					} else if (el.startsWith("<iq") && attr(el, "type").matches("get|set")) {
						String answer = "";
						if (el.contains("jabber:iq:register")) {
							// A name that is already registered gets its password replaced and an
							// empty result in this stub, whereas XEP-0077 answers such a
							// registration with a conflict error and keeps the old account.
							if (el.contains("<password>"))
								accounts.put(text(el, "username"), text(el, "password"));
							else
								answer = "<query xmlns='jabber:iq:register'><username/><password/></query>";
						} else if (el.contains("jabber:iq:roster")) {
							answer = "<query xmlns='jabber:iq:roster'/>";
						} else if (el.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
							String r = text(el, "resource");
							String jid = user + "@" + domain + "/" + (r.isEmpty() ? "push" : r);
							jids.put(user, jid);
							answer = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind>";
						}
						String to = attr(el, "to");
						write(out, "<iq type='result' id='" + attr(el, "id") + "'" + (to.isEmpty() ? "" : " from='" + to + "'")
								+ ">" + answer + "</iq>");
					}
				}
			}
		} finally {
			if (user != null)
				online.remove(user, out);
			s.close();
		}
	}

	private static String attr(String el, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=['\"]([^'\"]*)").matcher(el.substring(0, el.indexOf('>')));
		return m.find() ? m.group(1) : "";
	}

	private static String text(String el, String name) {
		Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(el);
		return m.find() ? m.group(1) : "";
	}

	private static void write(Writer out, String s) throws IOException {
		synchronized (out) {
			out.write(s);
			out.flush();
		}
	}
}
