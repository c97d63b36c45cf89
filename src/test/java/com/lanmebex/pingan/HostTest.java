/*
 * Base class for host-side tests of the app. Before each test it empties the data directory that
 * replies are read from, clears the shared request log and starts recording the connections opened
 * by the main looper's thread. Tests write replies with serve, drive activities, run posted work
 * with waitUntil or waitForDialog, and then check log or mainThreadRequests.
 */
package com.lanmebex.pingan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.lanmebex.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app under Robolectric against the server stand-in, on data each test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	protected static final File DATA = new File("target/stub-data");

	protected List<String> log;

	/** URLs and sockets opened on the main thread; the JDK asks the proxy selector for each. */
	private static final List<URI> MAIN_THREAD_REQUESTS = new ArrayList<URI>();
	/**
	 * Marked volatile because select runs on whichever thread opens a connection, while
	 * startServer sets this field from the test thread.
	 */
	private static volatile Thread mainThread;

	static {
		// The first default selector is kept in the JVM-wide system properties. If this class is
		// loaded again, the new wrapper delegates to that selector instead of to an earlier
		// wrapper.
		if (!System.getProperties().containsKey("lanmebex.proxies")) {
			System.getProperties().put("lanmebex.proxies", ProxySelector.getDefault());
		}
		final ProxySelector system = (ProxySelector) System.getProperties().get("lanmebex.proxies");
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only lookups made on the main looper's thread are recorded; every lookup still
				// goes to the kept selector unchanged.
				if (Thread.currentThread() == mainThread) {
					MAIN_THREAD_REQUESTS.add(uri);
				}
				return system.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
	}

	@Before
	public void startServer() throws Exception {
		deleteAll(DATA);
		DATA.mkdirs();
		log = StubServer.shared(DATA);
		// Cleared so that a test's log assertions count only the requests that test caused.
		log.clear();
		MAIN_THREAD_REQUESTS.clear();
		mainThread = Looper.getMainLooper().getThread();
	}

	/** The requests made on the main thread since the test began, which Android refuses. */
	protected static List<URI> mainThreadRequests() {
		return MAIN_THREAD_REQUESTS;
	}

	/** Writes a file the server answers with, e.g. serve("api/login.xml", "&lt;regist .../&gt;"). */
	protected static void serve(String path, String content) throws Exception {
		File file = new File(DATA, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Lets the main looper run until the condition holds (worker threads post to it). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls for up to ten seconds and runs pending main-looper messages before each check, so
		// results posted by worker threads get delivered. It fails only when a check made after
		// the deadline is still false.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for an alert dialog other than the one given and returns its message. */
	protected static String waitForDialog(final AlertDialog before) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
				// before lets a caller skip a dialog that is already on screen.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
						&& ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void deleteAll(File f) {
		File[] files = f.listFiles();
		// listFiles returns null for a plain file or a missing path, which ends the recursion; the
		// results of delete are ignored.
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		f.delete();
	}

}
