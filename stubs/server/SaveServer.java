package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's server at games.example (outside code): save.php, which takes the save data that
 * SaveTransferForm sends and hands a save file back, and regist.php, the licence check (GameEngine.authenticate),
 * which it always refuses (403). It listens on 127.0.0.1 as an HTTP proxy would be reached: the program keeps its
 * URLs and the JVM is pointed at it with http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 *
 * save.php: a POST with file=info|save, index=N and date=(STAMP) stores its body under that file, index and date
 * (answer OK). A GET with load=NAME answers size=1 with the file's size and pos=P and len=L with those bytes; the file
 * save.bin is the save data of the last upload (its save chunks joined in index order). What it does not hold is
 * answered NG.
 *
 * By hand: java -cp target/classes server.SaveServer [PORT] (default 8080).
 */
public final class SaveServer {
	private HttpServer server;
	/** The chunks received, by date, then by file and index ("save0", "info0"), in the order of arrival. */
	private final Map<String, Map<String, byte[]>> uploads = new LinkedHashMap<String, Map<String, byte[]>>();
	private String lastDate;

	/** Starts listening on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The chunk received for the file and index at the date, or null. */
	public synchronized byte[] chunk(String date, String file, int index) {
		Map<String, byte[]> upload = uploads.get(date);
		return upload == null ? null : upload.get(file + index);
	}

	/** The date of the last chunk received, or null. */
	public synchronized String lastDate() {
		return lastDate;
	}

	/** The save chunks of the date joined in index order, or null when there are none. */
	public synchronized byte[] saveData(String date) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk;
		for (int index = 0; (chunk = chunk(date, "save", index)) != null; index++)
			out.write(chunk, 0, chunk.length);
		return out.size() == 0 ? null : out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq != -1)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.endsWith("/regist.php")) {
			answer(exchange, 403, "refused".getBytes());
		} else if (!path.endsWith("/save.php")) {
			answer(exchange, 404, "not found".getBytes());
		} else if (exchange.getRequestMethod().equals("POST") && query.containsKey("file")) {
			String date = query.get("date");
			synchronized (this) {
				if (!uploads.containsKey(date))
					uploads.put(date, new HashMap<String, byte[]>());
				uploads.get(date).put(query.get("file") + query.get("index"), body);
				lastDate = date;
			}
			System.out.println("save.php: " + query.get("file") + " " + query.get("index") + " " + date + ", "
					+ body.length + " bytes");
			answer(exchange, 200, "OK".getBytes());
		} else {
			byte[] file = "save.bin".equals(query.get("load")) ? saveData(lastDate()) : null;
			if (file != null && query.containsKey("size")) {
				answer(exchange, 200, String.valueOf(file.length).getBytes());
			} else if (file != null && query.containsKey("pos") && query.containsKey("len")) {
				int pos = Integer.parseInt(query.get("pos"));
				int len = Integer.parseInt(query.get("len"));
				if (pos < 0 || len < 0 || pos + len > file.length)
					answer(exchange, 200, "NG".getBytes());
				else
					answer(exchange, 200, Arrays.copyOfRange(file, pos, pos + len));
			} else {
				answer(exchange, 200, "NG".getBytes());
			}
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new SaveServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Save server stand-in on 127.0.0.1:" + port + " (run the game with -Dhttp.proxyHost=127.0.0.1"
				+ " -Dhttp.proxyPort=" + port + ")");
	}
}
