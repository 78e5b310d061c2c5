package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Test support: reads what the stand-ins (the SMS gateway's codes, the shares) print on System.out. */
public class Sms {
	static ByteArrayOutputStream seen;

	/** From now on, keeps what is printed on System.out (and still prints it). */
	public static synchronized void listen() {
		if (seen != null)
			return;
		seen = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (seen) {
					seen.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (seen) {
					seen.write(b, off, len);
				}
			}
		}, true, StandardCharsets.UTF_8));
	}

	/** The last line printed that starts with start, or null. */
	public static String line(String start) {
		String line = null;
		synchronized (seen) {
			for (String l : new String(seen.toByteArray(), StandardCharsets.UTF_8).split("\n"))
				if (l.startsWith(start))
					line = l;
		}
		return line;
	}

	/** The last code the server printed for phone, or null. */
	public static String code(String phone) {
		String line = line("[SMS stand-in] to " + phone + ": 验证码 ");
		return line == null ? null : line.substring(line.lastIndexOf(' ') + 1).trim();
	}
}
