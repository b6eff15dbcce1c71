// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. This file reads one API request: URL query and form-url-encoded or multipart body, merged.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** An error reply: a numeric text code and a Chinese message. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String mess) { super(mess); this.code = code; }
    }

    final Map<String, List<String>> params = new LinkedHashMap<>();
    Store.Teacher user;
    String token;
    String fileName, fileType;   // the one file part of a multipart request
    byte[] fileBytes;

    String get(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> all(String key) { return params.getOrDefault(key, List.of()); }

    /** The field's text, or a 1007 error with the given message when it is missing or blank. */
    String need(String key, String mess) throws Fail {
        String v = get(key);
        if (v == null || v.isBlank()) throw new Fail("1007", mess);
        return v.trim();
    }

    boolean has(String key) { String v = get(key); return v != null && !v.isBlank(); }

    int page() {
        try { return Math.max(1, Integer.parseInt(get("page"))); } catch (RuntimeException e) { return 1; }
    }

    int count(int def) {
        try { int n = Integer.parseInt(get("countPerPage")); return n > 0 ? n : def; } catch (RuntimeException e) { return def; }
    }

    void add(String key, String value) { params.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

    void addForm(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** multipart/form-data: file parts fill fileName/fileBytes, text parts become params. */
    void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) return;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = TYPE.matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                fileType = type.find() ? type.group(1) : null;
                fileBytes = content;
            } else if (name.find()) {
                add(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
