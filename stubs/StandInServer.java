/*
 * Stand-in for the proxy at a fixed address and the services behind it, on 127.0.0.1. The proxy
 * takes its target from the url parameter:
 * - .../translate_a/single, a POST form with sl, tl and q: the translation, made by the plain rule
 *   "[tl] q", in the translation service's JSON.
 * - .../translate_tts?...ttsp=tl:<lang>,txt:<text>,spd:1...: the WAV that espeak-ng speaks for the
 *   text in that language, in base64 in {"translate_tts":["..."]}; HTTP 500 where espeak-ng lacks
 *   the language.
 * - .../speech-recognition, a POST of audio: the recognised text. The stand-in microphone records
 *   text, so the body read as UTF-8 is the answer.
 * Every answer comes after a pause like a phone network's round trip (ROUND_TRIP_MS), as the
 * service behind the proxy does: the program's screens stop their key loop while a request runs and
 * start a new one after its answer, and an answer within one turn of the old loop would leave it
 * running beside the new one, both acting on each key.
 * java StandInServer PORT [MAIN-CLASS ARGS...] serves on PORT, then runs MAIN-CLASS, the emulator.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer implements HttpHandler {

	/** The pause before each answer, about a phone network's round trip. */
	private static final long ROUND_TRIP_MS = 300;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		if (args.length > 1) {
			Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
		}
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StandInServer());
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String target = parameters(exchange.getRequestURI().getRawQuery()).get("url");
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			Thread.sleep(ROUND_TRIP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String reply;
		if (target.contains("/translate_a/single")) {
			Map<String, String> form = parameters(new String(body, StandardCharsets.UTF_8));
			String q = form.get("q");
			reply = "[[[\"" + json("[" + form.get("tl") + "] " + q) + "\",\"" + json(q) + "\",null,null,1]],null,\"" + json(form.get("sl")) + "\"]";
		} else if (target.contains("/translate_tts")) {
			String lang = null;
			String text = null;
			for (String part : parameters(target.substring(target.indexOf('?') + 1)).get("ttsp").split(",")) {
				if (part.startsWith("tl:")) {
					lang = part.substring(3);
				} else if (part.startsWith("txt:")) {
					text = URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8);
				}
			}
			byte[] wav = speak(lang, text);
			if (wav == null) {
				send(exchange, 500, "espeak-ng has no voice " + lang);
				return;
			}
			reply = "{\"translate_tts\":[\"" + Base64.getEncoder().encodeToString(wav) + "\"]}";
		} else if (target.contains("/speech-recognition")) {
			reply = new String(body, StandardCharsets.UTF_8);
		} else {
			send(exchange, 404, "No service at " + target);
			return;
		}
		send(exchange, 200, reply);
	}

	/** The WAV that espeak-ng makes of the text in the language, or null where it cannot. */
	private static byte[] speak(String lang, String text) throws IOException {
		Process espeak = new ProcessBuilder("espeak-ng", "-v", lang, "--stdout").start();
		try (OutputStream in = espeak.getOutputStream()) {
			in.write(text.getBytes(StandardCharsets.UTF_8));
		}
		byte[] wav = espeak.getInputStream().readAllBytes();
		try {
			return espeak.waitFor() == 0 && wav.length > 0 ? wav : null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	private static Map<String, String> parameters(String query) {
		Map<String, String> parameters = new HashMap<>();
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static String json(String text) {
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c == '\n') {
				escaped.append("\\n");
			} else if (c < ' ') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private static void send(HttpExchange exchange, int status, String reply) throws IOException {
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
