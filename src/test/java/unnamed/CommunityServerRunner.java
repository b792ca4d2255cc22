package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Test helper: starts the community server stand-in (stubs/CommunityServer.java) once per test JVM
 * on a free loopback port, points the setting Community-Url at it, and stops it when the JVM ends.
 */
public final class CommunityServerRunner {

    private static String baseUrl;

    private CommunityServerRunner() {
    }

    /** A loopback port that nothing listens on now. */
    static int freePort() throws IOException {
        // Port 0 asks the OS for any unused loopback port; the probe is closed before returning so
        // the server process can bind the same port.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        probe.close();
        return probe.getLocalPort();
    }

    /** Starts the stand-in (once) and returns its base URL, http://127.0.0.1:PORT/. */
    public static synchronized String start() throws IOException {
        if (baseUrl != null) {
            return baseUrl;
        }
        int port = freePort();
        // Runs the server source file with the JVM running the tests; the path is relative, so
        // tests must run from the project root.
        String java = System.getProperty("java.home") + "/bin/java";
        final Process server = new ProcessBuilder(new String[] {java, "stubs/CommunityServer.java", String.valueOf(port)})
                .redirectErrorStream(true).start();
        // Nothing else stops the process, so this hook kills it when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        // Blocks until the server says it listens, echoing its earlier output; a request sent
        // before that line would be refused.
        while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
            System.err.println(line);
        }
        // Null means the process closed its output, so it exited before announcing the port.
        if (line == null) {
            throw new IOException("the community server stand-in did not start");
        }
        // Keeps reading what the server prints, so it never blocks on a full pipe.
        Thread drain = new Thread() {
            public void run() {
                try {
                    String rest;
                    while ((rest = out.readLine()) != null) {
                        System.err.println(rest);
                    }
                } catch (IOException e) {
                }
            }
        };
        drain.setDaemon(true);
        drain.start();
        baseUrl = "http://127.0.0.1:" + port + "/";
        // Set only after the server is ready, so the game never reads a URL that does not answer
        // yet.
        System.setProperty("Community-Url", baseUrl);
        return baseUrl;
    }

    /**
     * A raw GET of one op with name/value pairs (e.g. {"sid", sid, "uid", "s1"}); returns the answer
     * lines, line 1 being "code\tmessage". Lets a test act as another player.
     */
    public static String[] get(String op, String[] params) throws IOException {
        StringBuffer url = new StringBuffer(start()).append(op);
        // Pairs are name then value, and an odd last element is ignored: {"uid", "s1"} gives
        // op?uid=s1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // No status check here: HttpURLConnection.getInputStream throws an IOException on an error
        // status.
        HttpURLConnection http = (HttpURLConnection) new URL(url.toString()).openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
        Vector lines = new Vector();
        String line;
        while ((line = in.readLine()) != null) {
            lines.addElement(line);
        }
        in.close();
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
