// Stand-in for the feed server www.votaciones.example, reached as the app's HTTP proxy:
// answers GET /app/index.php with the feed file it was started with, 404 for any other path.
// java stubs/FeedServer.java <feed file> <port>
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FeedServer {
	public static void main(String[] args) throws Exception {
		byte[] feed = Files.readAllBytes(Paths.get(args[0]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", e -> {
			boolean actos = e.getRequestURI().getPath().equals("/app/index.php");
			e.sendResponseHeaders(actos ? 200 : 404, actos ? feed.length : -1);
			if (actos) {
				e.getResponseBody().write(feed);
			}
			e.close();
		});
		server.start();
		System.out.println("FeedServer on 127.0.0.1:" + args[1]);
	}
}
