package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the game's launcher servers: the loading tips (stubs/host/launcher/updatetips.ini), the report and dump
 * upload at DumpURL (kept in {@link #reports}), and the per-ABI engine libraries (<lib>.so.zp, a zip of the engine
 * stand-in's library) under BaseUrl/<version>/<abi>/.
 */
public final class LauncherServer {

	/** Uploads that passed the check: name and a non-empty body. */
	public static final List<StandInServer.Request> reports = new CopyOnWriteArrayList<>();

	private static final Pattern LIB = Pattern.compile("/launcher/lib/(\\d+_\\d+_\\d+_\\d+)/(armeabi-v7a|arm64-v8a|x86|x86_64)/(lib\\w+\\.so)\\.zp");

	public static void register() {
		StandInServer.handle("/launcher/updatetips.ini", request -> Files.readAllBytes(Paths.get("stubs/host/launcher/updatetips.ini")));
		StandInServer.handle("/launcher/dump", request -> {
			String name = request.form().get("name");
			if (!"POST".equals(request.method) || name == null || name.isEmpty() || request.body.length == 0) {
				return null;
			}
			reports.add(request);
			return "ok";
		});
		StandInServer.handle("/launcher/lib/", request -> {
			Matcher m = LIB.matcher(request.path);
			Path lib = m.matches() ? Paths.get("target/engine", m.group(3)) : null;
			return lib != null && Files.exists(lib) ? zip(m.group(3), Files.readAllBytes(lib)) : null;
		});
	}

	private static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private LauncherServer() {
	}
}
