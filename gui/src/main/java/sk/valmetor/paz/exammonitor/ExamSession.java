package sk.valmetor.paz.exammonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The connection to one exam server, given by the URL the student typed. Requests and answers are
 * plain text lines; each request is the URL followed by its action, such as "groups".
 */
public class ExamSession {

	private final String url;
	private final Map<String, String> examGroups = new HashMap<String, String>();
	private final Map<String, String> studyGroups = new HashMap<String, String>();

	public ExamSession(String url) {
		this.url = url;
	}

	/**
	 * Reads the exam groups and the study groups (key -> display name) from the server. Returns
	 * false when the server can't be reached or answers with an error.
	 */
	public boolean refreshExamInformation() {
		String groups;
		try {
			groups = this.request("groups", null);
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
		this.examGroups.clear();
		this.studyGroups.clear();
		for (String line : groups.split("\n")) {
			String[] group = line.split("\t", 3);
			if (group.length == 3) {
				(group[0].equals("exam") ? this.examGroups : this.studyGroups).put(group[1], group[2]);
			}
		}
		return true;
	}

	public Map<String, String> getExamGroups() {
		return this.examGroups;
	}

	public Map<String, String> getStudyGroups() {
		return this.studyGroups;
	}

	/**
	 * Sends one request and returns the server's answer. A null body makes it a GET, any other a
	 * POST of the body.
	 */
	public String request(String action, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(this.url + action).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(this.url + action + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
