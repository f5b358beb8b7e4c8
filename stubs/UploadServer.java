// Stand-in for the web server that gdraw's pages come from and that Send posts to, which lies
// outside this project. It serves the files of one folder on GET and, on POST, stores each part
// of a multipart/form-data body in that folder, answering with the names and sizes it stored.
// Start: java -cp target/classes UploadServer <port> <folder>   (bound to the loopback address)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer
{
    public static void main(String[] args) throws IOException
    {    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
         System.out.println("serving " + args[1] + " on port " + server.getAddress().getPort());
    }

    /** starts serving the folder on the port (0 for any free one) */
    public static HttpServer start(int port, final File folder) throws IOException
    {    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
         server.createContext("/", exchange -> {
             try
             {    if(exchange.getRequestMethod().equals("POST")) store(exchange, folder);
                  else serve(exchange, folder);
             }
             finally
             {    exchange.close();
             }
         });
         server.start();
         return server;
    }

    /** the last name of a path, so that nothing is read or written outside the folder */
    static String finalName(String path)
    {    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    static void serve(HttpExchange exchange, File folder) throws IOException
    {    File file = new File(folder, finalName(exchange.getRequestURI().getPath()));
         if(!file.isFile())
         {    answer(exchange, 404, "not found");
              return;
         }
         byte[] body = Files.readAllBytes(file.toPath());
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
    }

    static void store(HttpExchange exchange, File folder) throws IOException
    {    String type = exchange.getRequestHeaders().getFirst("Content-Type");
         Matcher b = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
         if(!b.find())
         {    answer(exchange, 400, "not multipart/form-data");
              return;
         }
         // ISO-8859-1 keeps each byte as one char, so the parts are written back unchanged
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
         StringBuilder reply = new StringBuilder("stored");
         String[] parts = body.split(Pattern.quote("--" + b.group(1)));
         for(int i = 1; i < parts.length && !parts[i].startsWith("--"); i++)
         {    int headersEnd = parts[i].indexOf("\r\n\r\n");
              if(headersEnd < 0) continue;
              String headers = parts[i].substring(0, headersEnd);
              String content = parts[i].substring(headersEnd + 4);
              if(content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
              Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
              Matcher filename = Pattern.compile("filename=\\s*\"([^\"]*)\"").matcher(headers);
              if(!name.find()) continue;
              String file = filename.find() ? finalName(filename.group(1)) : name.group(1).replace(' ', '_') + ".txt";
              try(OutputStream out = new FileOutputStream(new File(folder, file)))
              {    out.write(content.getBytes(StandardCharsets.ISO_8859_1));
              }
              reply.append(" ").append(name.group(1).replace(' ', '_')).append("=").append(content.length());
         }
         answer(exchange, 200, reply.toString());
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException
    {    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(status, bytes.length);
         exchange.getResponseBody().write(bytes);
    }
}
