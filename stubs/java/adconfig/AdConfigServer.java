// Stand-in for the ad-configuration server that the splash screen POSTs to, which can't be had
// here. Plain HTTP on 127.0.0.1: a POST to /addmob_admin/api.php with the form field
// package_name is answered with the file <package_name>.json of the folder it was given, or with
// 404 and a short error text when the folder holds none for that package.
// Run on its own: java -cp target/classes adconfig.AdConfigServer PORT FOLDER
package adconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdConfigServer {

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/addmob_admin/api.php", exchange -> {
            String packageName = "";
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && pair[0].equals("package_name")) {
                    packageName = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
            Path file = folder.resolve(packageName + ".json");
            int status = 200;
            byte[] answer;
            if (Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                status = 404;
                answer = ("no configuration for package " + packageName).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/addmob_admin/api.php");
    }
}
