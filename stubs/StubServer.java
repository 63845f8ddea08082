// Stand-in for the app's server: `java stubs/StubServer.java` from the project folder listens on the
// port of base_host in res/values/strings.xml and answers a POST with JSON made from what was posted
// (form fields; the func and ids of an exec= JSON), a GET with a page naming its path.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static void main(String[] args) throws Exception {
        Matcher port = Pattern.compile("name=\"base_host\">[^<]*:(\\d+)").matcher(Files.readString(Path.of("res/values/strings.xml")));
        port.find();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            StringBuilder json = new StringBuilder("{\"result\":0,\"path\":\"" + path + "\"");
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (kv[0].equals("exec")) {
                    Matcher m = Pattern.compile("\"(func|\\w*_id)\"\\s*:\\s*(\"[^\"]*\"|-?\\d+)").matcher(value);
                    while (m.find())
                        json.append(",\"").append(m.group(1)).append("\":").append(m.group(2));
                } else if (!kv[0].isEmpty()) {
                    json.append(",\"").append(kv[0]).append("\":\"").append(value.replace("\"", "")).append('"');
                }
            }
            answer = json.append('}').toString();
        } else {
            answer = "<html><body><h1>" + path + "</h1></body></html>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
