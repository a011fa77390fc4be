package host;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * STAND-IN for the GF platform servers (login, guest login, kept session, binding, licence texts, forget password,
 * quick-menu page, web login page, event, revenue, profile picture). Accounts start from stubs/host/gf/accounts.txt
 * and are kept in memory; each call checks what it is sent (password, token, hash).
 */
public final class GfServer {

	static final Path DATA = Path.of("stubs/host/gf");

	/** One GF account (a guest has accWay 0 until it is bound). */
	static final class Account {
		final long sid;
		final String gameId;
		String acc, pwd, mail, token;
		int accWay;

		Account(long sid, String acc, String pwd, String mail, int accWay) {
			this.sid = sid;
			this.gameId = "GF" + sid;
			this.acc = acc;
			this.pwd = pwd;
			this.mail = mail;
			this.accWay = accWay;
		}
	}

	static final AtomicLong nextSid = new AtomicLong(1000);
	/** account name -> account */
	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** device unique id -> its guest account */
	static final Map<String, Account> guests = new ConcurrentHashMap<>();

	public static void register() throws IOException {
		for (String line : Files.readAllLines(DATA.resolve("accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !line.startsWith("#")) {
				accounts.put(f[0], new Account(nextSid.incrementAndGet(), f[0], f[1], f[2], 1));
			}
		}
		StandInServer.handle("/gf/login", r -> {
			Map<String, String> f = r.form();
			Account a = accounts.get(f.getOrDefault("G_ACC", ""));
			if (a == null || !a.pwd.equals(f.get("G_PWD")) || empty(f.get("G_Game"))) {
				return fail(-1, "帳號或密碼錯誤");
			}
			return login(a);
		});
		StandInServer.handle("/gf/guest", r -> {
			Map<String, String> f = r.form();
			String unique = f.get("G_unique");
			if (empty(unique) || empty(f.get("G_Game"))) {
				return fail(-1, "無法取得裝置資料");
			}
			Account a = guests.computeIfAbsent(unique, u -> {
				long sid = nextSid.incrementAndGet();
				return new Account(sid, "guest" + sid, UUID.randomUUID().toString().substring(0, 8), "", 0);
			});
			return login(a);
		});
		StandInServer.handle("/gf/autologin", r -> {
			Account a = byToken(r.form());
			return a == null ? fail(-2, "登入已失效,請重新登入") : login(a);
		});
		StandInServer.handle("/gf/binding", r -> {
			Map<String, String> f = r.form();
			Account a = byToken(f);
			String acc = f.getOrDefault("G_ACC", "");
			if (a == null) {
				return fail(-2, "登入已失效,請重新登入");
			}
			if (a.accWay != 0) {
				return fail(-3, "此帳號已綁定");
			}
			if (acc.length() < 4 || f.getOrDefault("G_PWD", "").length() < 6) {
				return fail(-4, "帳號至少4碼,密碼至少6碼");
			}
			if (accounts.putIfAbsent(acc, a) != null) {
				return fail(-5, "此帳號已被使用");
			}
			a.acc = acc;
			a.pwd = f.get("G_PWD");
			a.accWay = 1;
			return ok("Message", "綁定成功");
		});
		StandInServer.handle("/gf/licence", r -> {
			String kind = r.form().getOrDefault("kind", "");
			if (!kind.equals("1") && !kind.equals("2")) {
				return fail(-1, "無此條款");
			}
			// the licence reader shows "Message" and wants no "result"
			return json("Code", 1, "Message", text("licence-" + kind + ".html"));
		});
		StandInServer.handle("/gf/forgetpwd", r -> {
			String mail = r.form().getOrDefault("G_Mail", "");
			for (Account a : accounts.values()) {
				if (!mail.isEmpty() && mail.equalsIgnoreCase(a.mail)) {
					return json("Code", 1, "Message", "已寄出");
				}
			}
			return fail(-1, "查無此信箱");
		});
		StandInServer.handle("/gf/banner", r -> "<html><body>忘記密碼: 請輸入註冊時的信箱</body></html>");
		StandInServer.handle("/gf/weblogin", r -> text("weblogin.html"));
		StandInServer.handle("/gf/menu", r -> byToken(r.form()) == null
				? "<html><body>登入已失效,請重新登入</body></html>" : text("menu.html"));
		StandInServer.handle("/gf/event", r -> byToken(r.form()) == null
				? fail(-2, "登入已失效") : ok("Message", "ok"));
		StandInServer.handle("/gf/revenue", r -> byToken(r.form()) == null
				? fail(-2, "登入已失效") : ok("Message", "ok"));
		StandInServer.handle("/gf/profilepic", r -> {
			Map<String, String> f = r.form();
			String ids = f.getOrDefault("GameId", "");
			String hash = md5(String.format(Locale.TAIWAN, "%s+%sx%s", ids, f.get("Game_Code"), f.get("ts")));
			if (!hash.substring(3, 13).equals(f.get("hash"))) {
				return fail(-1, "驗證失敗");
			}
			StringBuilder pics = new StringBuilder();
			for (String id : ids.split(",")) {
				if (byGameId(id) == null) {
					return fail(-2, "查無此玩家 " + id);
				}
				pics.append(pics.length() == 0 ? "" : ",").append(StandInServer.BASE).append("/gf/pic/").append(id).append(".png");
			}
			return json("Code", 1, "Message", pics.toString());
		});
	}

	private static Object login(Account a) {
		if (a.token == null) {
			a.token = UUID.randomUUID().toString();
		}
		return ok("Message", "登入成功", "G_SID", a.sid, "G_ACC", a.acc, "G_GameId", a.gameId, "G_AcceptToken", a.token,
				"G_AccWay", a.accWay, "UserPic", "", "G_ThirdPartyId", "");
	}

	static Account byGameId(String gameId) {
		for (Account a : accounts.values()) {
			if (a.gameId.equals(gameId)) {
				return a;
			}
		}
		for (Account a : guests.values()) {
			if (a.gameId.equals(gameId)) {
				return a;
			}
		}
		return null;
	}

	static Account byToken(Map<String, String> form) {
		Account a = byGameId(form.getOrDefault("G_GameId", ""));
		return a != null && a.token != null && a.token.equals(form.get("G_AcceptToken")) ? a : null;
	}

	/** GF's success shape carries "result" (GFUtil.makeRequestToServer reads any other answer as a failure). */
	private static String ok(Object... fields) {
		Object[] all = java.util.Arrays.copyOf(fields, fields.length + 4);
		System.arraycopy(new Object[] {"result", 1, "Code", 1}, 0, all, fields.length, 4);
		return json(all);
	}

	private static String fail(int code, String message) {
		return json("Code", code, "Message", message);
	}

	private static String json(Object... fields) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < fields.length; i += 2) {
				o.put((String) fields[i], fields[i + 1]);
			}
			return o.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(String file) throws IOException {
		return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("md5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private GfServer() {
	}
}
