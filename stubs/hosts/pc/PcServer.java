/*
 * PcServer: a stand-in for the PC side of the slide-show remote, the program on the PC that the
 * xppt phone app talks to. It is our own small code for running and testing the app; it is not
 * the real PC software.
 *
 * It listens on one port for TCP (channel connections, several at once) and UDP (search probes).
 * Lines are text, "Name:args\n":
 *   UDP  "Search:<deviceId>,<brand>"  -> "Device:PC-<port>,Slide PC,<port>" to the sender
 *   TCP  "Login:<password>"           -> "Login:0", or "Login:-5" for a wrong password (the
 *                                        connection stays open either way)
 *        "Version:<client version>"   -> "Version:0" if this PC's version is at least the
 *                                        client's, else "Version:-1"
 *        "PptNextPage:.." / "PptPrevPage:.."  move one page, bounded to 1..pages
 *        "PptGotoPage:<x>,<y>"        goes to page x, bounded to 1..pages
 *        "PptCurPage:.."              -> "PptCurPage:<current page>,<pages>,0,0"
 *        anything else (Heartbeat, mouse and drawing events) is only printed.
 * Commands are not gated on a login. Every line received is printed to standard output as it
 * arrived, and nothing else is printed, so a run shows what the PC was told.
 *
 * Run: java stubs/hosts/pc/PcServer.java [port] [password] [pages] [version]
 *      (defaults 33589 888 20 1)
 * In tests: new PcServer(port, password, pages, version), start(), waitFor(line, ms), count(line),
 * page(), setAnswerDelay(ms) (a slow PC), dropClients() (a dropped network), stop().
 */
package pc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PcServer {
    private static final long JOIN_MILLIS = 2000;

    private final int port;
    private final String password;
    private final int pages;
    private final int version;

    private final Object lock = new Object();
    /** Lines received since start and how often each came, for waitFor and count. Guarded by lock. */
    private final Map<String, Integer> received = new HashMap<>();
    /** Open client connections and their threads. Guarded by lock. */
    private final Set<Socket> clients = new HashSet<>();
    private final List<Thread> threads = new ArrayList<>();
    private ServerSocket server;
    private DatagramSocket udp;
    private boolean running;
    private int page = 1;
    private volatile long answerDelay;

    public PcServer(int port, String password, int pages, int version) {
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("port " + port);
        }
        if (pages < 1) {
            throw new IllegalArgumentException("pages " + pages);
        }
        this.port = port;
        this.password = password == null ? "" : password;
        this.pages = pages;
        this.version = version;
    }

    /** Binds TCP and UDP on the wildcard address and returns once both are listening. */
    public void start() throws IOException {
        synchronized (lock) {
            if (running) {
                throw new IllegalStateException("already started");
            }
        }
        ServerSocket ss = new ServerSocket();
        DatagramSocket ds = null;
        try {
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(port), 50);
            ds = new DatagramSocket(null);
            ds.bind(new InetSocketAddress(ss.getLocalPort()));
        } catch (IOException | RuntimeException e) {
            closeQuietly(ss);
            if (ds != null) {
                ds.close();
            }
            throw e;
        }
        final ServerSocket tcp = ss;
        final DatagramSocket dgram = ds;
        synchronized (lock) {
            server = tcp;
            udp = dgram;
            running = true;
            received.clear();
            clients.clear();
            threads.clear();
            page = 1;
            startThread(() -> acceptLoop(tcp), "PcServer-tcp");
            startThread(() -> udpLoop(dgram), "PcServer-udp");
        }
    }

    /** Closes the listening sockets and every client connection; returns once they are closed. */
    public void stop() {
        ServerSocket ss;
        DatagramSocket ds;
        List<Socket> open;
        List<Thread> toJoin;
        synchronized (lock) {
            running = false;
            ss = server;
            ds = udp;
            server = null;
            udp = null;
            open = new ArrayList<>(clients);
            clients.clear();
            toJoin = new ArrayList<>(threads);
            threads.clear();
            lock.notifyAll();
        }
        if (ss != null) {
            closeQuietly(ss);
        }
        if (ds != null) {
            ds.close();
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        for (Thread t : toJoin) {
            if (t != Thread.currentThread()) {
                try {
                    t.join(JOIN_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /** The current page of the deck, 1..pages. */
    public int page() {
        synchronized (lock) {
            return page;
        }
    }

    /**
     * True as soon as a line equal to {@code line} has been received (over TCP or UDP) since
     * start, waiting up to timeoutMillis for it.
     */
    public boolean waitFor(String line, long timeoutMillis) {
        long deadline = System.nanoTime() + Math.max(0, timeoutMillis) * 1_000_000L;
        synchronized (lock) {
            while (!received.containsKey(line)) {
                long left = (deadline - System.nanoTime()) / 1_000_000L;
                if (left <= 0) {
                    return false;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return received.containsKey(line);
                }
            }
            return true;
        }
    }

    /** How many times the line has been received since start. */
    public int count(String line) {
        synchronized (lock) {
            return received.getOrDefault(line, 0);
        }
    }

    /** Each answer is sent this many milliseconds after its line arrives. */
    public void setAnswerDelay(long millis) {
        answerDelay = millis;
    }

    /** Closes every client connection and keeps listening, as when the network drops. */
    public void dropClients() {
        List<Socket> open;
        synchronized (lock) {
            open = new ArrayList<>(clients);
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 33589;
        String password = args.length > 1 ? args[1] : "888";
        int pages = args.length > 2 ? Integer.parseInt(args[2]) : 20;
        int version = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        PcServer pc = new PcServer(port, password, pages, version);
        pc.start();
        Runtime.getRuntime().addShutdownHook(new Thread(pc::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------

    private void startThread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void acceptLoop(ServerSocket ss) {
        while (true) {
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                return;   // closed by stop()
            }
            synchronized (lock) {
                if (!running || server != ss) {
                    closeQuietly(s);
                    return;
                }
                clients.add(s);
                startThread(() -> serve(s), "PcServer-client-" + s.getPort());
            }
        }
    }

    private void udpLoop(DatagramSocket ds) {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ds.receive(p);
            } catch (IOException e) {
                return;   // closed by stop()
            }
            String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
            for (String line : text.split("\r?\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println(line);
                if (line.startsWith("Search:")) {
                    int tcpPort = ds.getLocalPort();
                    byte[] answer = ("Device:PC-" + tcpPort + ",Slide PC," + tcpPort + "\n")
                            .getBytes(StandardCharsets.UTF_8);
                    try {
                        ds.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    } catch (IOException e) {
                        // the phone went away; nothing to do
                    }
                }
                record(line);
            }
        }
    }

    private void serve(Socket s) {
        try (s; BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                String reply = handle(line);
                record(line);
                if (reply != null) {
                    if (answerDelay > 0) {
                        try {
                            Thread.sleep(answerDelay);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed or lost
        } finally {
            synchronized (lock) {
                clients.remove(s);
                threads.remove(Thread.currentThread());
            }
        }
    }

    /** Applies one line from a phone and returns the answer, or null when there is none. */
    private String handle(String line) {
        int colon = line.indexOf(':');
        String name = colon < 0 ? line : line.substring(0, colon);
        String args = colon < 0 ? "" : line.substring(colon + 1);
        switch (name) {
            case "Login":
                return "Login:" + (password.equals(args) ? 0 : -5);
            case "Version": {
                Integer client = firstInt(args);
                return "Version:" + (client != null && version >= client ? 0 : -1);
            }
            case "PptNextPage":
                synchronized (lock) {
                    page = Math.min(pages, page + 1);
                }
                return null;
            case "PptPrevPage":
                synchronized (lock) {
                    page = Math.max(1, page - 1);
                }
                return null;
            case "PptGotoPage": {
                Integer x = firstInt(args);
                if (x != null) {
                    synchronized (lock) {
                        page = Math.max(1, Math.min(pages, x));
                    }
                }
                return null;
            }
            case "PptCurPage":
                synchronized (lock) {
                    return "PptCurPage:" + page + "," + pages + ",0,0";
                }
            default:
                return null;
        }
    }

    private static Integer firstInt(String args) {
        int comma = args.indexOf(',');
        String first = (comma < 0 ? args : args.substring(0, comma)).trim();
        try {
            return Integer.valueOf(first);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void record(String line) {
        synchronized (lock) {
            received.merge(line, 1, Integer::sum);
            lock.notifyAll();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
