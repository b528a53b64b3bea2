// Local stand-in for Microsoft Speech text-to-speech (POST https://<region>.tts.speech.microsoft.com/
// cognitiveservices/v1; region = the app's MELTAVIO_KEY3, default eastasia). As service/Text2VoiceService
// sends it: header Ocp-Apim-Subscription-Key = MELTAVIO_KEY2 (default local-speech-key), else 401;
// X-Microsoft-OutputFormat riff-<N>khz-16bit-mono-pcm; body SSML. The answer is a RIFF WAV, 16-bit mono
// at the asked rate, 80 ms per character of the spoken text: a short tone per letter (pitch from the
// character), silence for spaces and punctuation.

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MsSpeech {

    static final int MS_PER_CHAR = 80;
    /**
     * Only RIFF 16-bit mono PCM formats at 8, 16, 22.05, 24, 44.1 or 48 kHz are accepted; any
     * other X-Microsoft-OutputFormat, such as the MP3 or Ogg formats the Azure service also
     * offers, gets a 400 here.
     */
    private static final Pattern FORMAT = Pattern.compile("riff-(8|16|22050hz|24|44100hz|48)(khz)?-16bit-mono-pcm");

    static void register() {
        Server.route(h -> h.endsWith(".tts.speech.microsoft.com"), "/cognitiveservices/v1", MsSpeech::speak);
    }

    private static void speak(Server.Req req) throws Exception {
        if (!"POST".equals(req.method)) {
            req.text(405, "text/plain", "method not allowed\n");
            return;
        }
        String key = req.header("Ocp-Apim-Subscription-Key");
        if (key == null || !key.equals(Server.setting("MELTAVIO_KEY2", "local-speech-key"))) {
            req.json(401, Server.map("error", Server.map("code", "401", "message",
                    "Access denied due to invalid subscription key or wrong API endpoint.")));
            return;
        }
        String region = req.host.substring(0, req.host.indexOf('.'));
        if (!region.equals(Server.setting("MELTAVIO_KEY3", "eastasia"))) {
            req.json(401, Server.map("error", Server.map("code", "401", "message",
                    "The key is not valid for region " + region + ".")));
            return;
        }
        String format = req.header("X-Microsoft-OutputFormat");
        if (format == null || format.isEmpty()) format = "riff-16khz-16bit-mono-pcm";
        Matcher m = FORMAT.matcher(format.toLowerCase());
        if (!m.matches()) {
            req.text(400, "text/plain", "Unsupported output format: " + format + "\n");
            return;
        }
        String r = m.group(1);
        int rate = r.endsWith("hz") ? Integer.parseInt(r.substring(0, r.length() - 2)) : Integer.parseInt(r) * 1000;
        String ssml = req.bodyText();
        if (!ssml.contains("<speak")) {
            req.text(400, "text/plain", "The request body is not SSML.\n");
            return;
        }
        // Every tag is dropped and all remaining text is voiced as one stream, so voice, xml:lang,
        // break and prosody elements change nothing here, whereas the Azure service uses them to
        // pick the voice and to shape pauses and pitch.
        String text = unescape(ssml.replaceAll("(?s)<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
        if (text.isEmpty()) {
            req.text(400, "text/plain", "The SSML has no text to speak.\n");
            return;
        }
        byte[] wav = wav(text, rate);
        Server.log("TTS " + text.codePointCount(0, text.length()) + " chars -> " + wav.length + " bytes WAV at " + rate + " Hz");
        req.send(200, "audio/x-wav", wav);
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);").matcher(s);
        int last = 0;
        while (m.find()) {
            sb.append(s, last, m.start());
            String e = m.group(1);
            if (e.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(e.substring(2), 16));
            else if (e.startsWith("#")) sb.appendCodePoint(Integer.parseInt(e.substring(1)));
            else sb.append("lt".equals(e) ? "<" : "gt".equals(e) ? ">" : "amp".equals(e) ? "&" : "quot".equals(e) ? "\"" : "'");
            last = m.end();
        }
        return sb.append(s.substring(last)).toString();
    }

    static byte[] wav(String text, int rate) {
        int perChar = rate * MS_PER_CHAR / 1000;
        int fade = rate / 200; // 5 ms
        int[] cps = text.codePoints().toArray();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream(cps.length * perChar * 2);
        for (int cp : cps) {
            boolean voiced = Character.isLetterOrDigit(cp);
            double freq = 220 + (cp % 24) * 20;
            for (int i = 0; i < perChar; i++) {
                int sample = 0;
                if (voiced) {
                    double env = Math.min(1.0, Math.min(i, perChar - 1 - i) / (double) fade);
                    sample = (int) (Math.sin(2 * Math.PI * freq * i / rate) * 0.3 * 32767 * env);
                }
                pcm.write(sample & 0xff);
                pcm.write((sample >> 8) & 0xff);
            }
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + data.length);
        out.writeBytes("RIFF".getBytes());
        le32(out, 36 + data.length);
        out.writeBytes("WAVEfmt ".getBytes());
        le32(out, 16);
        le16(out, 1);          // PCM
        le16(out, 1);          // mono
        le32(out, rate);
        le32(out, rate * 2);   // byte rate
        le16(out, 2);          // block align
        le16(out, 16);         // bits per sample
        out.writeBytes("data".getBytes());
        le32(out, data.length);
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
