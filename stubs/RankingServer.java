// Stand-in for the game's ranking server (rankingv.cgi on scores.example), which cannot be had.
// It is not that server: it keeps the posted scores in memory while it runs and answers each post
// with one line, the score's place among them and how many there are, such as "RANK 2/5".
// Start: java stubs/RankingServer.java PORT
// The game reaches it through the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT), so the request arrives with the game's full URL.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

    public static void main(String[] args) throws IOException {
        List<Integer> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/i/iappli/act4/rankingv.cgi", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            int score = Integer.parseInt(form.get("score"));
            String answer;
            synchronized (scores) {
                scores.add(score);
                long better = scores.stream().filter(s -> s > score).count();
                answer = "RANK " + (better + 1) + "/" + scores.size();
            }
            System.out.println(exchange.getRequestURI() + " " + body + " -> " + answer);
            byte[] out = answer.getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.out.println("ranking stand-in on 127.0.0.1:" + args[0]);
    }
}
