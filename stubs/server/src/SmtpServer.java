// Local stand-in for the SMTP server the app mails crash reports through (email/SendMailUtil:
// smtp.qq.com port 587, STARTTLS required by email/MailInfo, AUTH with the app's mail user/password
// MELTAVIO_MAIL_USER / MELTAVIO_MAIL_PASSWORD, defaults app@translator.example / local-mail-password).
// Speaks EHLO/HELO, STARTTLS (same certificate as the HTTPS side), AUTH LOGIN/PLAIN, MAIL FROM (must be
// the authenticated user, as QQ requires), RCPT TO, DATA, RSET, NOOP, QUIT. Each accepted message is
// written as-is to target/mail/<time>-<n>.eml, after two X-Envelope-From/X-Envelope-To lines.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class SmtpServer {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final String NAME = "smtp.qq.com";

    static void start(SSLContext ssl, int port, File mailDir) throws IOException {
        mailDir.mkdirs();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Server.log("SMTP listening on 127.0.0.1:" + port + ", mail kept in " + mailDir);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> new Session(ssl, s, mailDir).run(), "smtp-session");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    Server.log("SMTP accept failed: " + e);
                }
            }
        }, "smtp");
        t.start();
    }

    static final class Session {
        final SSLContext ssl;
        final File mailDir;
        Socket socket;
        InputStream in;
        OutputStream out;
        boolean tls, authed;
        String user;
        String from;
        final List<String> to = new ArrayList<>();

        Session(SSLContext ssl, Socket socket, File mailDir) {
            this.ssl = ssl;
            this.socket = socket;
            this.mailDir = mailDir;
        }

        void reply(String line) throws IOException {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** One line without CRLF, null at end of stream. */
        String readLine() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') break;
                b.write(c);
            }
            if (c == -1 && b.size() == 0) return null;
            String s = b.toString(StandardCharsets.UTF_8);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        void run() {
            try {
                socket.setSoTimeout(120000);
                in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                reply("220 " + NAME + " ESMTP local stand-in");
                String line;
                while ((line = readLine()) != null) {
                    String upper = line.toUpperCase();
                    String cmd = upper.split(" ", 2)[0];
                    switch (cmd) {
                        case "EHLO":
                            reply("250-" + NAME);
                            if (!tls) reply("250-STARTTLS");
                            reply("250-AUTH LOGIN PLAIN");
                            reply("250-AUTH=LOGIN PLAIN");
                            reply("250-SIZE 52428800");
                            reply("250 8BITMIME");
                            break;
                        case "HELO":
                            reply("250 " + NAME);
                            break;
                        case "STARTTLS":
                            if (tls) {
                                reply("503 TLS already active");
                                break;
                            }
                            reply("220 Ready to start TLS");
                            SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(socket,
                                    socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                            s.setUseClientMode(false);
                            s.startHandshake();
                            socket = s;
                            in = new BufferedInputStream(s.getInputStream());
                            out = s.getOutputStream();
                            tls = true;
                            authed = false;
                            reset();
                            break;
                        case "AUTH":
                            auth(line);
                            break;
                        case "MAIL":
                            mail(line);
                            break;
                        case "RCPT":
                            rcpt(line);
                            break;
                        case "DATA":
                            data();
                            break;
                        case "RSET":
                            reset();
                            reply("250 OK");
                            break;
                        case "NOOP":
                            reply("250 OK");
                            break;
                        case "QUIT":
                            reply("221 Bye");
                            socket.close();
                            return;
                        default:
                            reply("502 Command not implemented");
                    }
                }
            } catch (Exception e) {
                Server.log("SMTP session ended: " + e);
            } finally {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }

        void reset() {
            from = null;
            to.clear();
        }

        static String b64(String s) {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        }

        void auth(String line) throws IOException {
            if (!tls) {
                reply("530 Must issue a STARTTLS command first");
                return;
            }
            if (authed) {
                reply("503 Already authenticated");
                return;
            }
            String[] parts = line.trim().split(" +");
            String mech = parts.length > 1 ? parts[1].toUpperCase() : "";
            String u, p;
            try {
                if ("LOGIN".equals(mech)) {
                    if (parts.length > 2) {
                        u = b64(parts[2]);
                    } else {
                        reply("334 VXNlcm5hbWU6");
                        u = b64(readLine());
                    }
                    reply("334 UGFzc3dvcmQ6");
                    p = b64(readLine());
                } else if ("PLAIN".equals(mech)) {
                    String blob;
                    if (parts.length > 2) {
                        blob = parts[2];
                    } else {
                        reply("334 ");
                        blob = readLine();
                    }
                    String[] f = b64(blob).split("\u0000", -1);
                    if (f.length != 3) throw new IllegalArgumentException("bad PLAIN");
                    u = f[1];
                    p = f[2];
                } else {
                    reply("504 Unrecognized authentication type");
                    return;
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                reply("501 Syntax error in parameters");
                return;
            }
            if (u.equals(Server.setting("MELTAVIO_MAIL_USER", "app@translator.example"))
                    && p.equals(Server.setting("MELTAVIO_MAIL_PASSWORD", "local-mail-password"))) {
                authed = true;
                user = u;
                reply("235 Authentication successful");
            } else {
                Server.log("SMTP login refused for " + u);
                reply("535 Login Fail. Please enter your authorization code to login.");
            }
        }

        static String address(String arg) {
            int lt = arg.indexOf('<'), gt = arg.indexOf('>');
            if (lt >= 0 && gt > lt) return arg.substring(lt + 1, gt).trim();
            return arg.trim().split(" ")[0];
        }

        void mail(String line) throws IOException {
            if (!line.toUpperCase().startsWith("MAIL FROM:")) {
                reply("501 Syntax: MAIL FROM:<address>");
                return;
            }
            if (!authed) {
                reply("530 Authentication required");
                return;
            }
            String a = address(line.substring(10));
            if (!a.equalsIgnoreCase(user)) {
                reply("501 Mail from address must be same as authorization user.");
                return;
            }
            reset();
            from = a;
            reply("250 OK");
        }

        void rcpt(String line) throws IOException {
            if (!line.toUpperCase().startsWith("RCPT TO:")) {
                reply("501 Syntax: RCPT TO:<address>");
                return;
            }
            if (from == null) {
                reply("503 Need MAIL before RCPT");
                return;
            }
            String a = address(line.substring(8));
            if (!a.matches("[^@\\s]+@[^@\\s]+")) {
                reply("501 Bad recipient address syntax");
                return;
            }
            to.add(a);
            reply("250 OK");
        }

        void data() throws IOException {
            if (from == null || to.isEmpty()) {
                reply("503 Need RCPT before DATA");
                return;
            }
            reply("354 End data with <CR><LF>.<CR><LF>");
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            msg.write(("X-Envelope-From: <" + from + ">\r\nX-Envelope-To: <" + String.join(">, <", to) + ">\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            String subject = "";
            boolean headers = true;
            while (true) {
                String l = readLine();
                if (l == null) throw new IOException("connection closed in DATA");
                if (l.equals(".")) break;
                if (l.startsWith(".")) l = l.substring(1);
                if (l.isEmpty()) headers = false;
                if (headers && l.toLowerCase().startsWith("subject:")) subject = l.substring(8).trim();
                msg.write((l + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            String id = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + COUNT.incrementAndGet();
            File f = new File(mailDir, id + ".eml");
            Files.write(f.toPath(), msg.toByteArray());
            Server.log("SMTP mail from " + from + " to " + to + " subject " + subject + " -> " + f);
            reset();
            reply("250 OK: queued as " + id);
        }
    }
}
