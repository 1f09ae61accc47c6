/*
 * Stands in for the support site's customer-lookup page (suporte_remoto/consulta_cliente.php), which
 * cannot be reached from here. Run as: java stubs/ConsultaCliente.java PORT stubs/clientes.txt
 * It answers GET ...?identificador=N with the company name of code N in that file (one
 * "code;company name" a line) as the first line of the body; an unknown code gets an empty body.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConsultaCliente {

    public static void main(String[] args) throws Exception {
        Path clientes = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/suporte_remoto/consulta_cliente.php", ex -> {
            String identificador = "";
            String query = ex.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                if (par.startsWith("identificador=")) {
                    identificador = URLDecoder.decode(par.substring(14), StandardCharsets.UTF_8);
                }
            }
            String nome = "";
            for (String linha : Files.readAllLines(clientes, StandardCharsets.UTF_8)) {
                String[] partes = linha.split(";", 2);
                if (partes.length == 2 && partes[0].equals(identificador)) {
                    nome = partes[1] + "\n";
                    break;
                }
            }
            byte[] corpo = nome.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, corpo.length == 0 ? -1 : corpo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(corpo);
            }
        });
        server.start();
    }
}
