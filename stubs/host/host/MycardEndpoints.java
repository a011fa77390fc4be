package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the GF/MyCard billing servers: the card kinds of a channel (with pictures it serves), the item list
 * of a channel and type, and the MyCard payment page, which makes a transaction id per payment. Lists come from
 * stubs/host/mycard.txt. A payment stays unpaid; only a test's own call to {@link #pay} sets it paid.
 */
public final class MycardEndpoints {

	public static final String KINDS = "/mycard/kinds", ITEMS = "/mycard/items", PAY = "/mycard/pay",
			RESULT = "/mycard/pay/result", PIC = "/mycard/pic/";

	private static final AtomicLong trades = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
	/** trade id -> payment */
	private static final Map<String, Payment> payments = new ConcurrentHashMap<>();
	private static String appid, game;
	private static final List<String[]> kinds = new ArrayList<>(), items = new ArrayList<>();

	/** One payment opened on the payment page. */
	static final class Payment {
		final String trade, userid, pay, point, tempJson;
		volatile boolean paid;

		Payment(String trade, String userid, String pay, String point, String tempJson) {
			this.trade = trade;
			this.userid = userid;
			this.pay = pay;
			this.point = point;
			this.tempJson = tempJson;
		}
	}

	public static void register() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/host/mycard.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("appid\t")) {
				appid = f[1];
			} else if (line.startsWith("game\t")) {
				game = f[1];
			} else if (line.startsWith("kind\t")) {
				kinds.add(f);
			} else if (line.startsWith("item\t")) {
				items.add(f);
			}
		}
		StandInServer.handle(KINDS, MycardEndpoints::kinds);
		StandInServer.handle(ITEMS, MycardEndpoints::items);
		StandInServer.handle(PIC, MycardEndpoints::picture);
		StandInServer.handle(PAY, MycardEndpoints::page);
		StandInServer.handle(RESULT, MycardEndpoints::result);
	}

	/** Marks a payment paid, as the MyCard server does once the player has paid. */
	public static boolean pay(String trade) {
		Payment payment = payments.get(trade);
		if (payment == null) {
			return false;
		}
		payment.paid = true;
		return true;
	}

	private static String answer(int code, String message, JSONArray data) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("result", new JSONObject().put("Code", code).put("Message", message));
			if (data != null) {
				reply.put("data", data);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return reply.toString();
	}

	/** G_Game, G_channel: the card kinds of the channel. */
	private static Object kinds(StandInServer.Request request) throws IOException {
		Map<String, String> form = request.form();
		if (!game.equals(form.get("G_Game"))) {
			return answer(0, "遊戲代碼錯誤", null);
		}
		JSONArray data = new JSONArray();
		for (String[] kind : kinds) {
			if (kind[1].equals(form.get("G_channel"))) {
				data.put(new JSONObject(Map.of("G_Name", kind[2], "G_PicUrl", StandInServer.BASE + PIC + kind[3] + ".png")));
			}
		}
		return data.length() == 0 ? answer(0, "此付費管道目前沒有品項", null) : answer(1, "OK", data);
	}

	/** G_Game, G_channel, G_type: the items of the channel and type. */
	private static Object items(StandInServer.Request request) throws IOException {
		Map<String, String> form = request.form();
		if (!game.equals(form.get("G_Game"))) {
			return answer(0, "遊戲代碼錯誤", null);
		}
		JSONArray data = new JSONArray();
		for (String[] item : items) {
			if (item[1].equals(form.get("G_channel")) && item[2].equals(form.get("G_type"))) {
				data.put(new JSONObject(Map.of("G_ItemId", item[3], "G_Price", item[4], "G_Area", item[5], "G_Btnname", item[6])));
			}
		}
		return data.length() == 0 ? answer(0, "此付費管道目前沒有品項", null) : answer(1, "OK", data);
	}

	/** A kind's picture: a small PNG of one colour, its own, for the pictures the data file names. */
	private static Object picture(StandInServer.Request request) throws IOException {
		String name = request.path.substring(PIC.length());
		for (String[] kind : kinds) {
			if (name.equals(kind[3] + ".png")) {
				BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.getGraphics();
				graphics.setColor(Color.getHSBColor((float) kinds.indexOf(kind) / kinds.size(), 0.6f, 0.9f));
				graphics.fillRect(0, 0, 60, 40);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	/**
	 * The payment page: appid, game, userid, facextra ({"Pay","Serv","Point","Info":[{"item"}]}), payment, point.
	 * It checks them against the data file and opens an unpaid payment with a new transaction id.
	 */
	private static Object page(StandInServer.Request request) {
		Map<String, String> form = request.form();
		String problem = null;
		String item = null;
		try {
			JSONObject facextra = new JSONObject(form.get("facextra"));
			item = facextra.getJSONArray("Info").getJSONObject(0).getString("item");
			if (!facextra.getString("Point").equals(form.get("point"))) {
				problem = "金額不符";
			}
		} catch (Exception e) {
			problem = "facextra 錯誤";
		}
		if (!appid.equals(form.get("appid")) || !game.equals(form.get("game"))) {
			problem = "廠商代碼錯誤";
		} else if (form.get("userid") == null || form.get("userid").isEmpty()) {
			problem = "尚未登入";
		} else if (problem == null && !sold(item, form.get("payment"), form.get("point"))) {
			problem = "沒有此品項";
		}
		if (problem != null) {
			return "<html><body><p id=\"error\">交易失敗：" + problem + "</p></body></html>";
		}
		String trade = "MC" + trades.incrementAndGet();
		String pay;
		try {
			pay = new JSONObject(form.get("facextra")).getString("Pay");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		payments.put(trade, new Payment(trade, form.get("userid"), pay, form.get("point"), form.get("facextra")));
		return "<html><body>\n<p>MyCard 付款 " + item + " NT$" + form.get("point") + "</p>\n"
				+ "<p>交易編號 <span id=\"trade\">" + trade + "</span></p>\n"
				+ "<script>\nfunction check() {\n"
				+ " fetch('" + RESULT + "?trade=" + trade + "').then(r => r.json()).then(r => {\n"
				+ "  if (r.paid) Android.addPoint(r.Paykind, r.Price, r.GameId, r.TransationId, r.TempJson);\n"
				+ "  else setTimeout(check, 3000);\n });\n}\ncheck();\n</script>\n</body></html>";
	}

	private static boolean sold(String itemid, String payment, String point) {
		for (String[] item : items) {
			if (item[3].equals(itemid) && item[5].equals(payment) && item[4].equals(point)) {
				return true;
			}
		}
		return false;
	}

	/** trade: whether the payment is paid, and when it is, what the page hands to Android.addPoint. */
	private static Object result(StandInServer.Request request) throws IOException {
		Payment payment = payments.get(request.form().get("trade"));
		if (payment == null) {
			return null;
		}
		try {
			JSONObject reply = new JSONObject().put("paid", payment.paid);
			if (payment.paid) {
				reply.put("Paykind", payment.pay).put("Price", Integer.parseInt(payment.point)).put("GameId", payment.userid)
						.put("TransationId", payment.trade).put("TempJson", payment.tempJson);
			}
			return reply.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private MycardEndpoints() {
	}
}
