/*
 * One server process is started for the whole class, in a temporary folder holding documents, a
 * password file and CGI programs, and is destroyed after the last test. The tests reach it through
 * get and send, which write one raw request, read until the server closes the connection and
 * return the reply as ISO-8859-1 text. The shared folder and log persist between tests, so a test
 * that rewrites a file uses a file no other test reads. A second server with no extra settings is
 * started only to check behaviour without a cache.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// starts the real RajServer as its own process in a temporary folder and talks to it over a socket
public class RajServerTest {

	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * absolute because every child JVM runs in some other working folder.
	 */
	static final String CLASSES = new File("target/classes").getAbsolutePath();
	static File dir;
	static Process server;
	static int port;

	@BeforeClass public static void startServer() throws Exception {
		dir = tmp.newFolder("server");
		write(new File(dir, "docs/a.txt"), "plain text");
		write(new File(dir, "docs/sub/index.html"), "sub index");
		write(new File(dir, "docs/secret/index.html"), "secret page");
		write(new File(dir, "passwd"), "# users\nann s3cret\n");
		// every byte value 0 to 255 once, so the binary test can check that no byte is changed or
		// dropped.
		byte[] all = new byte[256];
		for(int i = 0; i < 256; i++) all[i] = (byte) i;
		Files.write(new File(dir, "docs/all.gif").toPath(), all);
		File cgi = new File(dir, "cgi");
		cgi.mkdir();
		// cgi/helloname.exe is resolved against the folder the tests are run from.
		Files.copy(new File("cgi/helloname.exe").toPath(), new File(cgi, "helloname.exe").toPath());
		new File(cgi, "helloname.exe").setExecutable(true);
		// 70000 bytes of x after a text/plain header, read back by
		// cgiOutputLargerThanAPipeComesWhole.
		write(new File(cgi, "big.exe"), "#!/bin/sh\nprintf 'Content-type: text/plain\\n\\n'\nhead -c 70000 /dev/zero | tr '\\0' x\n");
		new File(cgi, "big.exe").setExecutable(true);
		write(new File(tmp.getRoot(), "Greet.java"), "public class Greet { public static void main(String[] a) {"
			+ " System.out.print(\"Content-type: text/plain\\n\\nGreet got \" + a[0]); } }");
		// compiles Greet straight into the CGI folder, with null streams meaning the compiler uses
		// the standard ones.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", cgi.getPath(), new File(tmp.getRoot(), "Greet.java").getPath());
		port = freePort();
		// the log test below expects exactly three log lines and the 404 page a mailto link to the
		// webmaster set here.
		server = start(dir, "$CACHE=1\n$PASSDIR=secret\n$PASSFILE=passwd\n$WEBMASTER=web@master\n"
			+ "$LOGFILE=test.log\n$NOENTRY=3\n$CGI-PATH=cgi/\n", port);
	}

	@AfterClass public static void stopServer() {
		server.destroy();
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
	}

	static int freePort() throws Exception {
		// port 0 lets the system pick a free loopback port, whose number is kept after the socket
		// is closed.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	// writes the settings with $PORT, $HOME and $URL, starts the server in dir and waits for its port
	static Process start(File dir, String settings, int port) throws Exception {
		// these lines come before settings, so the Location header the tests expect is built from
		// the same port.
		write(new File(dir, ".rajserverrc"), "$PORT=" + port + "\n$HOME=docs\n$URL=http://127.0.0.1:" + port + "\n" + settings);
		Process p = new ProcessBuilder(javaCommand(), "-cp", CLASSES, "RajServer").directory(dir)
			.redirectErrorStream(true).redirectOutput(new File(dir, "server.out")).start();
		// up to 100 tries 100 ms apart, about ten seconds; a successful connect means the server
		// is listening.
		for(int i = 0; i < 100; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				return p;
			} catch(Exception e) {
				Thread.sleep(100);
			}
		}
		p.destroy();
		// the server's merged output is put into the failure message to show why it did not start.
		throw new AssertionError("server did not start: " + new String(Files.readAllBytes(new File(dir, "server.out").toPath())));
	}

	static String javaCommand() {
		// the same Java installation that runs the tests.
		return System.getProperty("java.home") + "/bin/java";
	}

	static String send(int port, String request) throws Exception {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		// a ten second read limit turns a hung server into a failing test instead of a blocked
		// run.
		socket.setSoTimeout(10000);
		socket.getOutputStream().write(request.getBytes("ISO-8859-1"));
		socket.getOutputStream().flush();
		String got = readAll(socket.getInputStream());
		socket.close();
		return got;
	}

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		int c;
		while((c = in.read()) != -1) got.write(c);
		// ISO-8859-1 maps each byte to one char, so getBytes with the same charset gives the
		// original bytes back.
		return got.toString("ISO-8859-1");
	}

	static String get(String path) throws Exception {
		return send(port, "GET " + path + " HTTP/1.0\r\nHost: x\r\n\r\n");
	}

	static String body(String response) {
		// the body starts after the first blank line that ends the headers.
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}

	@Test public void pageComesWithItsContentType() throws Exception {
		String got = get("/a.txt");
		assertTrue(got, got.startsWith("HTTP/1.0 200"));
		assertTrue(got, got.contains("Content-type: text/plain"));
		assertEquals("plain text", body(got));
	}

	@Test public void folderWithSlashGivesItsIndex() throws Exception {
		assertEquals("sub index", body(get("/sub/")));
	}

	@Test public void folderWithoutSlashMovesPermanently() throws Exception {
		String got = get("/sub");
		assertTrue(got, got.startsWith("HTTP/1.0 301"));
		assertTrue(got, got.contains("Location: http://127.0.0.1:" + port + "/sub/\r\n"));
	}

	@Test public void missingFileAndClimbingAboveTheRootAreNotFound() throws Exception {
		for(String path : new String[] {"/nothing.html", "/docs/../../x"}) {
			String got = get(path);
			assertTrue(got, got.startsWith("HTTP/1.0 404"));
			// "/docs/../../x" climbs above the document root and must still get a 404 that carries
			// the webmaster link.
			assertTrue(got, got.contains("mailto:web@master"));
		}
		String got = get("/R&D.html");
		// the path is echoed with & escaped as &amp;, and the raw form never appears.
		assertTrue(got, got.contains("/R&amp;D.html") && !got.contains("/R&D"));
	}

	@Test public void passwordFolderAsksForALoginAndLetsTheRightOneIn() throws Exception {
		String got = get("/secret/");
		assertTrue(got, got.startsWith("HTTP/1.0 401"));
		assertTrue(got, got.contains("WWW-Authenticate: Basic"));
		// a wrong password and an empty one are both refused.
		for(String login : new String[] {"ann:wrong", "ann:"}) {
			String wrong = send(port, "GET /secret/ HTTP/1.0\r\nAuthorization: Basic "
				+ java.util.Base64.getEncoder().encodeToString(login.getBytes()) + "\r\n\r\n");
			assertTrue(wrong, wrong.startsWith("HTTP/1.0 401"));
		}
		String right = send(port, "GET /secret/ HTTP/1.0\r\nAuthorization: Basic "
			+ java.util.Base64.getEncoder().encodeToString("ann:s3cret".getBytes()) + "\r\n\r\n");
		assertEquals("secret page", body(right));
	}

	@Test public void cgiGetGreetsTheName() throws Exception {
		String got = get("/helloname.exe?name=Ann");
		assertTrue(got, got.contains("Content-type: text/html"));
		assertTrue(got, got.contains("Hello Ann"));
	}

	@Test public void cgiPostGreetsThePostedNameWhereverContentLengthStands() throws Exception {
		// the header name is matched at any position and in any case: first Content-Length before
		// Content-Type, then Content-length after Host.
		String got = send(port, "POST /helloname.exe HTTP/1.0\r\nContent-Length: 8\r\n"
			+ "Content-Type: application/x-www-form-urlencoded\r\n\r\nname=Bea");
		// the < right after the name shows the program got exactly the 8 body bytes.
		assertTrue(got, got.contains("Hello Bea<"));
		got = send(port, "POST /helloname.exe HTTP/1.0\r\nHost: x\r\nContent-length: 8\r\n\r\nname=Cal");
		assertTrue(got, got.contains("Hello Cal<"));
	}

	@Test public void cgiOutputLargerThanAPipeComesWhole() throws Exception {
		String got = get("/big.exe?x");
		// the server's own headers end in \r\n\r\n, which holds no \n\n, so indexOf finds the
		// script's header end and 70000 bytes must follow it.
		assertEquals(70000, got.length() - got.indexOf("\n\n") - 2);
	}

	@Test public void aSilentClientDoesNotHoldUpOthers() throws Exception {
		// connects and sends nothing while a second request has to be answered within the read
		// limit.
		Socket silent = new Socket(InetAddress.getLoopbackAddress(), port);
		try {
			assertEquals("plain text", body(get("/a.txt")));
		} finally {
			silent.close();
		}
	}

	@Test public void javaCgiClassRunsWithItsQuery() throws Exception {
		// the whole query string "name=Olu" arrives as Greet's first argument.
		assertTrue(get("/Greet.class?name=Olu").endsWith("Greet got name=Olu"));
	}

	@Test public void binaryFileComesBackByteForByte() throws Exception {
		String got = body(get("/all.gif"));
		assertArrayEquals(Files.readAllBytes(new File(dir, "docs/all.gif").toPath()), got.getBytes("ISO-8859-1"));
	}

	@Test public void logKeepsTheNewestRequestsNewestFirst() throws Exception {
		get("/log1");
		get("/log2");
		get("/log3");
		get("/log4");
		List<String> lines = Files.readAllLines(new File(dir, "test.log").toPath());
		assertEquals(3, lines.size());
		// four unknown paths give four 404 lines; only the newest three remain, newest first, each
		// starting with the client address.
		assertTrue(lines.get(0), lines.get(0).startsWith("127.0.0.1 ") && lines.get(0).endsWith("GET /log4 404"));
		assertTrue(lines.get(1), lines.get(1).endsWith("GET /log3 404"));
		assertTrue(lines.get(2), lines.get(2).endsWith("GET /log2 404"));
	}

	@Test public void fullCacheKeepsThePageAsFirstReadAndServesOthers() throws Exception {
		write(new File(dir, "docs/c.txt"), "first");
		assertEquals("first", body(get("/c.txt")));
		write(new File(dir, "docs/c.txt"), "second");
		// c.txt was rewritten, yet the copy read first is still served.
		assertEquals("first", body(get("/c.txt")));
		assertEquals("plain text", body(get("/a.txt")));
		assertEquals("sub index", body(get("/sub/")));
	}

	@Test public void withoutCacheEveryRequestReadsTheFile() throws Exception {
		File other = tmp.newFolder("nocache");
		write(new File(other, "docs/n.txt"), "first");
		int otherPort = freePort();
		Process p = start(other, "", otherPort);
		try {
			assertEquals("first", body(send(otherPort, "GET /n.txt HTTP/1.0\r\n\r\n")));
			write(new File(other, "docs/n.txt"), "second");
			assertEquals("second", body(send(otherPort, "GET /n.txt HTTP/1.0\r\n\r\n")));
			// no $LOGFILE was given here, so the log goes to rajserver.log.
			assertTrue(new File(other, "rajserver.log").exists());
		} finally {
			p.destroy();
		}
	}
}
