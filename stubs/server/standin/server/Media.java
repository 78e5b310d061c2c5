/*
 * Stand-in for the app's file and helper hosts: the image host (image.ashx?key=, the bytes users
 * upload with photos, posts, chats and recordings), the dns.aspx lookups of the push server and the
 * voice relay, the dictionary host (dict.example: fanyi.ashx from the word list in data.json,
 * sound.ashx) and Baidu speech (OAuth token, recognition at vop.baidu.com). Speech recognition
 * cannot hear: it answers with as many words as the upload's length allows.
 */
package standin.server;

import static standin.server.StandIns.obj;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import standin.server.StandIns.Reply;
import standin.server.StandIns.Req;

final class Media {

	/** The host name of the files the server keeps (a short top-level name, as the app's link pattern wants). */
	static final String HOST = "http://media.standin.test/image.ashx?key=";

	static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();

	/** Keeps bytes under a new key; null for no bytes. */
	static String key(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		String key = UUID.randomUUID().toString().replace("-", "");
		files.put(key, data);
		return key;
	}

	/** Keeps bytes and gives their full URL ("" for no bytes). */
	static String store(byte[] data) {
		String key = key(data);
		return key == null ? "" : HOST + key;
	}

	static Reply image(String key) {
		byte[] data = files.get(key);
		if (data == null)
			return Reply.notFound();
		String type = "application/octet-stream";
		if (data.length > 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8)
			type = "image/jpeg";
		else if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P')
			type = "image/png";
		else if (data.length > 3 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F')
			type = "audio/wav";
		return new Reply(200, type, data);
	}

	/** host:port of the push server and of the voice relay. */
	static Reply dns(String id) {
		if (id.equalsIgnoreCase("push_tcp"))
			return Reply.text("push.example:" + Push.PORT);
		if (id.equalsIgnoreCase("speak_forward"))
			return Reply.text("speak.voice.example:" + VoiceRelay.PORT);
		return Reply.notFound();
	}

	// ---- dictionary

	/** A word of the list: {word, UK phonetic, US phonetic, explanations...}. */
	static String[] entry(String word) {
		for (String[] w : Content.words)
			if (w[0].equalsIgnoreCase(word))
				return w;
		return null;
	}

	/** The first explanation without its part of speech: "n. 咖啡" gives "咖啡". */
	static String meaning(String[] w) {
		return w[3].replaceFirst("^[a-z]+\\.\\s*", "").split("[；;，,]")[0];
	}

	/** Youdao-style JSON as FanYiTool parses it: an English word, a Chinese word, or a phrase. */
	static Reply fanyi(String query) {
		query = query.trim();
		Map<String, Object> reply = obj("errorCode", 0, "query", query);
		String[] w = entry(query);
		if (w != null) {
			List<String> explains = new ArrayList<String>();
			for (int i = 3; i < w.length; i++)
				explains.add(w[i]);
			reply.put("translation", new String[] { meaning(w) });
			reply.put("basic", obj("phonetic", w[1], "uk-phonetic", w[1], "us-phonetic", w[2], "explains", explains));
			reply.put("web", new Object[] { obj("key", w[0], "value", explains) });
		} else if (query.matches(".*[\\u4e00-\\u9fa5].*")) {
			List<String> english = new ArrayList<String>();
			for (String[] e : Content.words)
				for (int i = 3; i < e.length; i++)
					if (e[i].contains(query) && !english.contains(e[0]))
						english.add(e[0]);
			if (english.isEmpty())
				return Reply.json(StandIns.GSON.toJson(obj("errorCode", 60, "query", query, "translation",
						new String[0])));
			reply.put("translation", new String[] { english.get(0) });
			reply.put("basic", obj("phonetic", pinyin(query), "explains", english));
			reply.put("web", new Object[] { obj("key", query, "value", english) });
		} else {
			StringBuilder text = new StringBuilder();
			List<Object> web = new ArrayList<Object>();
			for (String word : query.split("[^A-Za-z']+")) {
				String[] e = entry(word);
				if (e != null) {
					text.append(meaning(e));
					web.add(obj("key", e[0], "value", new String[] { meaning(e) }));
				}
			}
			if (web.isEmpty())
				return Reply.json(StandIns.GSON.toJson(obj("errorCode", 60, "query", query, "translation",
						new String[0])));
			reply.put("translation", new String[] { text.toString() });
			reply.put("web", web);
		}
		return Reply.json(StandIns.GSON.toJson(reply));
	}

	static String pinyin(String chinese) {
		StringBuilder out = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] p = PinyinHelper.toHanyuPinyinStringArray(c);
			if (p != null && p.length > 0)
				out.append(out.length() == 0 ? "" : " ").append(p[0]);
		}
		return out.toString();
	}

	/** Sound for a word: a tone per syllable, pitched by the pronunciation (0 standard, 1 UK, 2 US). */
	static Reply sound(int type, String word) {
		if (word.isEmpty())
			return Reply.notFound();
		int syllables = Math.max(1, word.toLowerCase(Locale.ROOT).split("[aeiouy]+", -1).length - 1);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < syllables; i++)
			text.append("ab ");
		return new Reply(200, "audio/wav", wav(text.toString(), 440 - 40 * type));
	}

	/**
	 * A WAV file (8 kHz, 16-bit mono PCM, which MediaPlayer plays) standing in for a recording of
	 * text: one tone burst per word, longer for longer words.
	 */
	static byte[] wav(String text, int hz) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (String word : text.trim().split("\\s+")) {
			int samples = 8 * Math.min(500, 120 + 40 * word.length());
			for (int i = 0; i < samples + 640; i++) {
				short s = i < samples ? (short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000.0)) : 0;
				pcm.write(s & 0xFF);
				pcm.write(s >> 8 & 0xFF);
			}
		}
		byte[] data = pcm.toByteArray();
		ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16);
		wav.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		wav.put("data".getBytes()).putInt(data.length).put(data);
		return wav.array();
	}

	// ---- Baidu speech

	static Reply token(Req r) {
		String token = "24." + UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return Reply.json(StandIns.GSON.toJson(obj("access_token", token, "expires_in", 2592000, "session_key",
				UUID.randomUUID().toString().replace("-", ""), "session_secret",
				UUID.randomUUID().toString().replace("-", ""))));
	}

	/**
	 * Recognition of records [int32 little-endian length][Speex frame] (20 ms each): a word per
	 * 0.4 s of speech, taken from the word list.
	 */
	static Reply recognize(Req r) {
		String sn = UUID.randomUUID().toString();
		if (!tokens.contains(r.s("token")))
			return Reply.json(StandIns.GSON.toJson(obj("err_no", 3302, "err_msg", "authentication failed.", "sn", sn)));
		ByteBuffer in = ByteBuffer.wrap(r.body).order(ByteOrder.LITTLE_ENDIAN);
		int frames = 0, sum = 0;
		while (in.remaining() >= 4) {
			int length = in.getInt();
			if (length <= 0 || length > in.remaining())
				break;
			for (int i = 0; i < length; i++)
				sum += in.get() & 0xFF;
			frames++;
		}
		if (frames == 0)
			return Reply.json(StandIns.GSON.toJson(obj("err_no", 3301, "err_msg", "speech quality error.", "sn", sn)));
		StringBuilder text = new StringBuilder();
		int words = Math.max(1, frames * 20 / 400);
		for (int i = 0; i < words; i++)
			text.append(i == 0 ? "" : " ").append(Content.words.get((sum + i) % Content.words.size())[0]);
		return Reply.json(StandIns.GSON.toJson(obj("err_no", 0, "err_msg", "success.", "sn", sn, "result",
				new String[] { text + "," })));
	}
}
