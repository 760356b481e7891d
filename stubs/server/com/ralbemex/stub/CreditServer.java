// Stand-in for the credit-center server, which can't be had here: a small HTTP server on loopback
// that speaks the app's protocol, with its accounts in stubs/accounts.xml. The SMS gateway is a
// device-side service: each SMS it would send is printed ("SMS to <phone>: <text>"). The last code
// it drew or sent is kept for a test to read.
package com.ralbemex.stub;

import com.lib.crypto.util.Encryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's form-encoded requests on loopback, replying to each path with an XML response
 * or, for a captcha request, a PNG image. Accounts come from the row elements of the XML data
 * file, keyed by their cloginname attribute, with each data-file password held in encrypted form
 * so that login compares the client's value directly. Per-client state lives in a Session found
 * through the SID cookie, and each flow needs its requests in order: a captcha before login,
 * forgetpwd then an SMS code before resetpwd, and questions before answers, which either stores a
 * new password or sends a report code for reportcode. handle is synchronized, so the shared maps
 * change under one lock.
 */
public class CreditServer implements HttpHandler {

    /** What the server keeps of one client between its requests. */
    static class Session {
        /**
         * The captcha is cleared on every login attempt, right or wrong; smsCode and reportCode
         * are cleared only once matched, so a wrong guess can be retried.
         */
        String captcha, account, smsCode, newPassword, reportCode;
        /**
         * True when the questions came from resetpwd and false when they came from questions; it
         * decides what a passed answers request does.
         */
        boolean reset;
        /**
         * Question number to the 1-based number of its right option; null until questions are sent
         * and again after a full match.
         */
        Map<String, String> answers;
    }

    /**
     * Attribute names that register sets to "0" on each new row.
     */
    private static final String[] COUNTS = {"itotaldefault", "icreditcc", "icreditcu", "icreditco", "icreditcso",
            "icreditcg", "iloanc", "iloanu", "iloano", "iloanso", "iloang", "iot", "icj", "ice", "iap", "ita", "ipi", "imi"};
    private final Document document;
    /**
     * Insertion-ordered, so the login scan tries names in data-file order, then in registration
     * order.
     */
    private final Map<String, Element> accounts = new LinkedHashMap<String, Element>();
    /**
     * Data-file passwords are stored encrypted, while register and a reset store the client's
     * value exactly as sent.
     */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /**
     * Names that have logged in from any session; entries are never removed.
     */
    private final Set<String> loggedIn = new LinkedHashSet<String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Volatile because a test reads it from its own thread, outside the lock that handle holds.
     */
    private volatile String lastCode;
    private HttpServer server;

    /**
     * With duplicate cloginname values the later row replaces the earlier one in both maps, while
     * accounts keeps the first insertion position.
     */
    public CreditServer(File data) throws Exception {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        NodeList rows = document.getElementsByTagName("row");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            accounts.put(row.getAttribute("cloginname"), row);
            // Encrypted here because login compares against the encrypted password the client
            // sends.
            passwords.put(row.getAttribute("cloginname"), Encryptor.encrypt(row.getAttribute("password")));
        }
    }

    public static void main(String[] args) throws Exception {
        // Headless mode lets the captcha image be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        // Port 8765 unless the first argument gives another; a non-numeric argument throws
        // NumberFormatException.
        int port = new CreditServer(new File("stubs/accounts.xml")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("credit-center stand-in listening on http://localhost:" + port + "/");
    }

    /** Listens on loopback only; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress; called before start, server is
        // null and this throws NullPointerException.
        server.stop(0);
    }

    /** The last captcha drawn or SMS text sent. */
    public String lastCode() {
        return lastCode;
    }

    /**
     * Parses the body, finds or starts the session, then lets answer build the reply bytes.
     */
    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Pairs without '=' or with an empty name are dropped and a repeated name keeps its last
        // value, so "a=1&b&a=2" gives {a=2}.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // The leading slash is cut and the query string ignored, so "/login?x=1" selects "login".
        String path = exchange.getRequestURI().getPath().substring(1);
        // A missing header becomes the text "null", which lacks the SID= prefix, so no stored
        // session matches and a new one is started.
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Session session = sessions.get(cookie.startsWith("SID=") ? cookie.substring(4) : "");
        // A type-0 captcha request always starts a fresh session under a new cookie, so each
        // captcha begins a clean flow; the old session stays in the map.
        if (session == null || ("authcode".equals(path) && "0".equals(params.get("type")))) {
            String sid = Long.toHexString(random.nextLong());
            session = new Session();
            sessions.put(sid, session);
            exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        }
        byte[] body;
        try {
            body = answer(path, params, session);
        } catch (IllegalArgumentException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // XML replies begin with the '<' of their declaration, while a PNG's first byte is 0x89,
        // so one byte picks the type.
        exchange.getResponseHeaders().add("Content-Type", body[0] == '<' ? "text/xml; charset=UTF-8" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] answer(String path, Map<String, String> p, Session s) throws IOException {
        // Null until login or forgetpwd sets the session's account.
        Element account = s.account == null ? null : accounts.get(s.account);
        switch (path) {
            case "authcode":
                // Type 0 draws a captcha; any other type sends an SMS code.
                if ("0".equals(p.get("type"))) {
                    s.captcha = digits(4);
                    return captcha(s.captcha);
                }
                if (account == null) {
                    return reply(0, "请先填写登录名", "");
                }
                // A missing phone parameter also fails, since equals(null) is false.
                if (!account.getAttribute("phone").equals(p.get("phone"))) {
                    return reply(0, "手机号码与账号不符", "");
                }
                s.smsCode = digits(6);
                sms(account, s.smsCode);
                return reply(1, "短信验证码已发送", "");
            case "login":
                // Clearing before the credential check means each captcha allows exactly one login
                // try.
                boolean captchaRight = s.captcha != null && s.captcha.equals(p.get("code"));
                s.captcha = null;
                if (!captchaRight) {
                    return reply(0, "验证码错误", "");
                }
                for (String name : accounts.keySet()) {
                    // The client sends the login name encrypted, so each known name is encrypted
                    // in turn and compared, a scan over all accounts.
                    if (Encryptor.encrypt(name).equals(p.get("loginname")) && passwords.get(name).equals(p.get("password"))) {
                        loggedIn.add(name);
                        s.account = name;
                        return reply(1, "登录成功", "");
                    }
                }
                return reply(0, "登录名或密码错误", "");
            case "accounts":
            case "report":
                StringBuilder rows = new StringBuilder();
                for (String name : loggedIn) {
                    xml(accounts.get(name), rows);
                }
                return reply(1, "", rows.toString());
            case "forgetpwd":
                // Unlike login, forgetpwd takes the login name as plain text.
                if (!accounts.containsKey(p.get("loginname"))) {
                    return reply(0, "登录名不存在", "");
                }
                s.account = p.get("loginname");
                // Clearing smsCode keeps a code sent for an earlier account from carrying over to
                // this one.
                s.smsCode = null;
                return reply(1, accounts.get(s.account).getAttribute("phone"), "");
            case "resetpwd":
                // Failures on this path answer with code 2 rather than 0.
                if (account == null) {
                    return reply(2, "请先填写登录名", "");
                }
                if (!account.getAttribute("phone").equals(p.get("phone"))) {
                    return reply(2, "手机号码与账号不符", "");
                }
                if (s.smsCode == null || !s.smsCode.equals(p.get("code"))) {
                    return reply(2, "短信验证码错误", "");
                }
                if (p.get("password") == null || !p.get("password").equals(p.get("confirmpassword"))) {
                    return reply(2, "两次输入的密码不一致", "");
                }
                // The new password is only held in the session here; it is stored once the answers
                // pass.
                s.smsCode = null;
                s.newPassword = p.get("password");
                s.reset = true;
                return reply(1, "请回答身份验证问题", questions(account, s));
            case "questions":
                if (account == null || !loggedIn.contains(s.account)) {
                    return reply(0, "请先登录", "");
                }
                // Cleared so that passing the answers issues a report code instead of a password
                // change.
                s.reset = false;
                return reply(1, "请回答身份验证问题", questions(account, s));
            case "answers":
                if (s.answers == null) {
                    return reply(0, "请先获取身份验证问题", "");
                }
                // Every stored question must match its answerN parameter, as in answer1=3; a
                // failure keeps s.answers so the same questions can be retried.
                for (Map.Entry<String, String> right : s.answers.entrySet()) {
                    if (!right.getValue().equals(p.get("answer" + right.getKey()))) {
                        return reply(0, "身份验证未通过，请重新作答", "");
                    }
                }
                // Cleared so a passed set of answers cannot be sent again.
                s.answers = null;
                if (s.reset) {
                    passwords.put(s.account, s.newPassword);
                    sms(account, "重置密码成功");
                    return reply(1, "身份验证已通过，重置密码成功的短信已发送，请用新密码登录", "");
                }
                s.reportCode = digits(6);
                sms(account, s.reportCode);
                return reply(1, "申请已提交，身份验证码已通过短信发送至您的手机", "");
            case "reportcode":
                if (s.reportCode == null || !s.reportCode.equals(p.get("code"))) {
                    return reply(0, "身份验证码错误", "");
                }
                // Cleared on success so one report code passes once.
                s.reportCode = null;
                return reply(1, "验证通过", "");
            case "register":
                return register(p);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private byte[] register(Map<String, String> p) throws IOException {
        String name = p.get("loginname");
        // A null name is not in the map; the loop below then rejects it.
        if (accounts.containsKey(name)) {
            return reply(0, "登录名已被注册", "");
        }
        for (String key : new String[]{"loginname", "password", "realname", "idcard", "phone"}) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return reply(0, "请填写完整的注册信息", "");
            }
        }
        Element row = document.createElement("row");
        row.setAttribute("cloginname", name);
        row.setAttribute("phone", p.get("phone"));
        // Eight date digits followed by five random ones, so the report-number question's last
        // four characters are random digits.
        row.setAttribute("creportno", new SimpleDateFormat("yyyyMMdd").format(new Date()) + digits(5));
        row.setAttribute("creportdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.setAttribute("crealname", p.get("realname"));
        row.setAttribute("cmarstatus", "未知");
        row.setAttribute("cidcard", p.get("idcard"));
        row.setAttribute("cidtype", "身份证");
        for (String count : COUNTS) {
            row.setAttribute(count, "0");
        }
        accounts.put(name, row);
        // Stored as sent, not encrypted like the data-file passwords.
        passwords.put(name, p.get("password"));
        return reply(1, "注册成功", "");
    }

    /**
     * Questions on the account's own data, each with the right last four characters among wrong
     * ones; sent out of number order, options too. The right option numbers stay in the session.
     */
    private String questions(Element account, Session s) {
        String[][] facts = {{"您预留的手机号码后四位是？", "phone"}, {"您的证件号码后四位是？", "cidcard"},
                {"您的征信报告编号后四位是？", "creportno"}};
        // Replaces any earlier set, so only the latest questions can be answered.
        s.answers = new HashMap<String, String>();
        StringBuilder out = new StringBuilder();
        // Counts down, so question 3 is written first.
        for (int q = facts.length; q >= 1; q--) {
            String value = account.getAttribute(facts[q - 1][1]);
            // Values shorter than four characters are used whole; "12345678" gives "5678".
            String right = value.substring(Math.max(0, value.length() - 4));
            List<String> choices = new ArrayList<String>();
            choices.add(right);
            // Wrong options are distinct four-digit strings, none equal to the right one, giving
            // four options in all.
            while (choices.size() < 4) {
                String wrong = digits(4);
                if (!choices.contains(wrong)) {
                    choices.add(wrong);
                }
            }
            Collections.shuffle(choices, random);
            out.append("<question quesnum=\"").append(q).append("\" value=\"").append(facts[q - 1][0]).append("\">");
            // Written from option 4 down, option n carrying choices[n - 1].
            for (int n = 4; n >= 1; n--) {
                out.append("<options num=\"").append(n).append("\" value=\"").append(choices.get(n - 1)).append("\"/>");
            }
            out.append("</question>");
            // The 1-based position of the right value; found at index 2, option "3" is right.
            s.answers.put(String.valueOf(q), String.valueOf(choices.indexOf(right) + 1));
        }
        return out.toString();
    }

    private void sms(Element account, String text) {
        // Every SMS text is recorded, including the reset confirmation, not only codes.
        lastCode = text;
        System.out.println("SMS to " + account.getAttribute("phone") + ": " + text);
    }

    /**
     * Each character is a digit 0 to 9 with leading zeros kept, so the length is exactly count.
     */
    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private byte[] captcha(String code) throws IOException {
        lastCode = code;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.GRAY);
        // Six gray lines with random ends across the 100 by 40 image add noise behind the digits.
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setColor(Color.BLUE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            // Digit i goes at x = 10 + 22i, giving 10, 32, 54 and 76 for four digits, with its
            // baseline at a random y from 24 to 31.
            g.drawString(code.substring(i, i + 1), 10 + i * 22, 28 + random.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** An element with its attributes and children, leaving out what the data file alone holds. */
    private static void xml(Element element, StringBuilder out) {
        out.append('<').append(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // Leaves out password and phone; text nodes are skipped and only child elements
            // recurse.
            if (!"password".equals(attribute.getNodeName()) && !"phone".equals(attribute.getNodeName())) {
                out.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"');
            }
        }
        out.append('>');
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                xml((Element) child, out);
            }
        }
        out.append("</").append(element.getTagName()).append('>');
    }

    /**
     * The message is escaped, but children are inserted as given, so callers pass ready-made XML.
     */
    private static byte[] reply(int code, String message, String children) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + code + "\" message=\"" + escape(message)
                + "\">" + children + "</response>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        // The ampersand goes first so the entities added after it are not escaped again; '>' and
        // apostrophes are left as they are, which suits values inside double-quoted attributes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
