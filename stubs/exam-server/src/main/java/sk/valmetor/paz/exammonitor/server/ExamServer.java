package sk.valmetor.paz.exammonitor.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the exam server, which can't be had here. It serves the exam client over plain
 * HTTP on this machine, with plain text lines as requests and answers, under any base URL:
 * GET groups (lines "exam|study TAB key TAB name"), POST register ("student\nstudyGroup\nexamGroup",
 * answers "examName\ncode"), POST message ("code\ntext"), POST messages ("code", answers the
 * supervisor's new messages as lines "time TAB text") and POST stop ("code"). The exam and its
 * groups come from a properties file; a console line "CODE text" is a supervisor message.
 */
public class ExamServer {

	private final Properties exam = new Properties();
	private final Map<String, String> students = new HashMap<String, String>();
	private final Map<String, StringBuilder> outbox = new HashMap<String, StringBuilder>();
	private final Random random = new Random();
	private final HttpServer server;

	public ExamServer(Path examFile, int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(examFile, StandardCharsets.UTF_8)) {
			this.exam.load(reader);
		}
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", 2);
				String answer = answer(path.substring(path.lastIndexOf('/') + 1), lines);
				byte[] body = (answer == null ? "Neznámy kód alebo požiadavka" : answer).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		this.server.start();
	}

	public int getPort() {
		return this.server.getAddress().getPort();
	}

	public void stop() {
		this.server.stop(0);
	}

	/** Answers a request, or gives null for an unknown action or student code. */
	private synchronized String answer(String action, String[] lines) {
		if (action.equals("groups")) {
			StringBuilder groups = new StringBuilder();
			for (String key : this.exam.stringPropertyNames()) {
				if (key.startsWith("exam.") || key.startsWith("study.")) {
					groups.append(key.replaceFirst("\\.", "\t")).append('\t').append(this.exam.getProperty(key)).append('\n');
				}
			}
			return groups.toString();
		}
		if (action.equals("register")) {
			String[] groups = lines[1].split("\n");
			String code;
			do {
				code = Integer.toString(100000 + this.random.nextInt(900000));
			} while (this.students.containsKey(code));
			this.students.put(code, lines[0]);
			this.outbox.put(code, new StringBuilder());
			System.out.println("Registrácia " + code + ": " + lines[0] + " (študijná skupina " + groups[0] + ", skupina testu " + groups[1] + ")");
			return this.exam.getProperty("name") + "\n" + code;
		}
		String student = this.students.get(lines[0]);
		if (student == null) {
			return null;
		}
		switch (action) {
		case "message":
			System.out.println(lines[0] + " " + student + ": " + lines[1]);
			return "";
		case "messages":
			StringBuilder messages = this.outbox.get(lines[0]);
			String answer = messages.toString();
			messages.setLength(0);
			return answer;
		case "stop":
			this.students.remove(lines[0]);
			System.out.println("Koniec " + lines[0] + ": " + student + " ukončil(a) test");
			return "";
		default:
			return null;
		}
	}

	/** A supervisor's console line "CODE text": the text goes to the student with that code. */
	public synchronized void command(String line) {
		String[] parts = line.trim().split("\\s+", 2);
		if (parts.length < 2 || !this.students.containsKey(parts[0])) {
			System.out.println("Zadajte KÓD text, s kódom prihláseného študenta: " + this.students.keySet());
			return;
		}
		this.outbox.get(parts[0]).append(System.currentTimeMillis()).append('\t').append(parts[1]).append('\n');
		System.out.println("Správa pre " + parts[0] + " " + this.students.get(parts[0]) + ": " + parts[1]);
	}

	/** Arguments: the port (8080) and the exam file (stubs/exam-server/exam.properties). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path examFile = Paths.get(args.length > 1 ? args[1] : "stubs/exam-server/exam.properties");
		ExamServer examServer = new ExamServer(examFile, port);
		System.out.println("Skúškový server beží na http://localhost:" + examServer.getPort() + "/test/");
		System.out.println("Správu študentovi pošlete riadkom: KÓD text");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			examServer.command(line);
		}
	}
}
