package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the channel SDK's servers: activation (Active), the crash report file upload and the crash servlet
 * (CrashHandler). Each keeps what it gets: the activation JSON and the servlet form in the server's requests, the
 * uploaded report file in target/stand-in/crash/.
 */
public final class ChannelEndpoints {

	public static final File CRASH_DIR = new File("target/stand-in/crash");

	public static void register() {
		StandInServer.handle("/tempSdkApi/activation.php", ChannelEndpoints::activation);
		StandInServer.handle("/uploadLog", ChannelEndpoints::upload);
		StandInServer.handle("/crashInterfaceServlet", ChannelEndpoints::crash);
	}

	/** The install's JSON: it must name the game and the install. */
	static Object activation(StandInServer.Request request) {
		try {
			JSONObject json = new JSONObject(request.text());
			if (json.optString("gameid").isEmpty() || json.optString("installid").isEmpty()) {
				return null;
			}
			System.out.println("[stand-in] activation of install " + json.getString("installid") + " for game " + json.getString("gameid"));
			return "{\"code\":0}";
		} catch (JSONException e) {
			return null;
		}
	}

	/** multipart/form-data with a "file" part: the file is kept under its name. */
	static Object upload(StandInServer.Request request) throws IOException {
		String type = request.contentType == null ? "" : request.contentType;
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || at < 0) {
			return null;
		}
		String delimiter = "--" + type.substring(at + "boundary=".length());
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(delimiter)) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			int name = head.indexOf("filename=\"");
			if (!head.contains("name=\"file\"") || name < 0) {
				continue;
			}
			String fileName = head.substring(name + 10, head.indexOf('"', name + 10));
			String content = part.substring(end + 4, part.length() - 2);
			if (fileName.isEmpty() || fileName.contains("/")) {
				return null;
			}
			CRASH_DIR.mkdirs();
			Files.write(new File(CRASH_DIR, fileName).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			System.out.println("[stand-in] crash report " + fileName + " kept, " + content.length() + " bytes");
			return "ok";
		}
		return null;
	}

	/** The crash form: the game, the device and the crash in Base64. */
	static Object crash(StandInServer.Request request) {
		Map<String, String> form = request.form();
		if (form.getOrDefault("gameId", "").isEmpty() || form.getOrDefault("equipId", "").isEmpty()) {
			return null;
		}
		try {
			String crashType = new String(Base64.getMimeDecoder().decode(form.getOrDefault("crashType", "")), StandardCharsets.UTF_8);
			if (crashType.isEmpty() || !form.containsKey("crashContent")) {
				return null;
			}
			System.out.println("[stand-in] crash of game " + form.get("gameId") + " on " + form.get("equipId") + ": " + crashType);
			return "ok";
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private ChannelEndpoints() {
	}
}
