/*
 * Runs the program's mains as child JVMs and checks what they print or write, and calls some of
 * the same classes in process to test their edge cases. Process start-up and output reading come
 * from RajServerTest.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the class mains, each run as its own process from the folder its relative paths need, and the rules they rest on
public class MainsTest {

	/**
	 * a fresh folder for each test, so files such as raj.log never carry over from one test to the
	 * next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * stderr is merged into stdout and read until the child closes it, so the result is all the
	 * output the main produced.
	 */
	static String run(File dir, String main) throws Exception {
		Process p = new ProcessBuilder(RajServerTest.javaCommand(), "-cp", RajServerTest.CLASSES, main)
			.directory(dir).redirectErrorStream(true).start();
		return RajServerTest.readAll(p.getInputStream());
	}

	@Test public void rajServerRCPrintsItsSettingsWithPort80ByDefault() throws Exception {
		RajServerTest.write(new File(tmp.getRoot(), ".rajserverrc"), "# no port\n$URL=http://localhost\n$HOME=docs\n$CGI-PATH=cgi/\n$CGI=/cgi-bin\n");
		String got = run(tmp.getRoot(), "RajServerRC");
		assertTrue(got, got.contains("PORT:80\n") && got.contains("HOME:docs\n") && got.contains("CGI :/cgi-bin\n"));
	}

	@Test public void base64EncodesThenDecodes() throws Exception {
		assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==\nAladdin:open sesame\n", run(tmp.getRoot(), "Base64"));
		// with ":pw" the three logins are 4, 5 and 6 bytes long, so the encoder is checked against
		// the JDK encoder with two, one and no padding characters.
		for(String user : new String[] {"a", "ab", "abc"}) {
			String encoded = Base64.encode(user, "pw");
			assertEquals(java.util.Base64.getEncoder().encodeToString((user + ":pw").getBytes()), encoded);
			assertEquals(user + ":pw", Base64.decode(encoded));
		}
	}

	@Test public void logFileMainWritesRajLog() throws Exception {
		run(tmp.getRoot(), "LogFile");
		assertEquals("This is data 0", Files.readAllLines(new File(tmp.getRoot(), "raj.log").toPath()).get(0));
	}

	@Test public void logFileKeepsOnlyItsNewestLines() throws Exception {
		String file = new File(tmp.getRoot(), "n.log").getPath();
		// the log holds at most 2 lines, so after three adds only the two newest are left, newest
		// first.
		LogFile log = new LogFile(file, 2);
		for(int i = 1; i <= 3; i++) log.addToLog("line " + i);
		assertEquals(Arrays.asList("line 3", "line 2"), Files.readAllLines(new File(file).toPath()));
	}

	@Test public void simpleFetchPrintsItsOwnSource() throws Exception {
		// src/main/java is resolved against the folder the tests are run from.
		assertTrue(run(new File("src/main/java"), "SimpleFetch").contains("public class SimpleFetch"));
	}

	@Test public void cgiServerAndProgramExecutorRunTheSampleProgram() throws Exception {
		assertTrue(run(new File(RajServerTest.CLASSES), "CGIServer").contains("Hello kraj"));
		assertTrue(run(new File(RajServerTest.CLASSES), "ProgramExecutor").contains("Hello jdoe"));
	}

	@Test public void urlDecoderDecodesPlusAndPercent() {
		assertEquals("a b=c&d", URLDecoder.decode("a+b%3Dc%26d"));
		// a % not followed by two hex digits, as in %+o or the trailing %, stays as it is, while +
		// still becomes a space.
		assertEquals("50% off at 100%", URLDecoder.decode("50%+off+at+100%"));
	}
}
