package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the Google Play pay SDK's pre-order and verify servers (property.cfg PRE_PAY_URL, CONSUME_VERIFY_URL):
 * the pre-order issues a payMentId for a product listed in stubs/host/data/googleplay-products.txt, else refuses;
 * the verify answers 1 only for a payload (payMentId) it issued, 0 otherwise.
 */
public final class PlayPayServer {

	public static final String PRE_PAY = "/pay/googleplay/prepay";
	public static final String VERIFY = "/pay/googleplay/verify";
	private static final String PRODUCTS = "stubs/host/data/googleplay-products.txt";

	/** payMentId -> the product it was issued for */
	private static final Map<String, String> issued = new ConcurrentHashMap<>();
	private static final AtomicInteger orders = new AtomicInteger();

	public static void register() {
		StandInServer.handle(PRE_PAY, PlayPayServer::prePay);
		StandInServer.handle(VERIFY, request -> issued.containsKey(request.form().get("payload")) ? "1" : "0");
	}

	private static String prePay(StandInServer.Request request) throws IOException {
		String productId = request.form().get("productId");
		if (productId == null || !Files.readAllLines(Paths.get(PRODUCTS)).contains(productId)) {
			return "{\"result\":\"0\",\"message\":\"unknown product\"}";
		}
		String payMentId = "GP" + System.currentTimeMillis() + "-" + orders.incrementAndGet();
		issued.put(payMentId, productId);
		return "{\"result\":\"1\",\"payMentId\":\"" + payMentId + "\"}";
	}

	private PlayPayServer() {
	}
}
