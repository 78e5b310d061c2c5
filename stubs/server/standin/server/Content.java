/*
 * Stand-in for the content of the app's server that the app only displays: scenes, chapters and
 * dialogue lines (with sample audio made here), the dictionary's word list, the latest version,
 * and an official account with a recommended post. It comes from data.json beside this file.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Content {

	static final List<String[]> words = new ArrayList<String[]>();
	static JsonObject data;
	static String updateUrl = "";

	static void load() throws IOException {
		File file = new File("stubs/server/standin/server/data.json");
		try (InputStream in = file.exists() ? Files.newInputStream(file.toPath())
				: Content.class.getResourceAsStream("data.json");
				Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement w : data.getAsJsonArray("words")) {
			JsonArray a = w.getAsJsonArray();
			String[] entry = new String[a.size()];
			for (int i = 0; i < entry.length; i++)
				entry[i] = a.get(i).getAsString();
			words.add(entry);
		}
		long day = 24 * 60 * 60 * 1000L;
		for (JsonElement s : data.getAsJsonArray("scenes")) {
			JsonObject o = s.getAsJsonObject();
			Practice.Scene scene = new Practice.Scene();
			scene.id = o.get("id").getAsInt();
			scene.cate = o.get("cate").getAsInt();
			scene.title = o.get("title").getAsString();
			scene.created = StandIns.now() - o.get("days").getAsInt() * day;
			scene.picked = o.get("pick").getAsBoolean() ? scene.created : 0;
			scene.image = Media.store(png(o.get("color").getAsString()));
			int order = 0;
			for (JsonElement c : o.getAsJsonArray("chapters")) {
				JsonObject co = c.getAsJsonObject();
				Practice.Chapter chapter = new Practice.Chapter();
				chapter.id = co.get("id").getAsInt();
				chapter.scene = scene;
				chapter.title = co.get("title").getAsString();
				// the app lists chapters by orderby, highest first
				chapter.order = o.getAsJsonArray("chapters").size() - order++;
				int line = 0;
				for (JsonElement l : co.getAsJsonArray("lines")) {
					Practice.Line x = new Practice.Line();
					x.chapter = chapter;
					x.order = ++line;
					x.id = chapter.id * 100 + line;
					x.en = l.getAsJsonArray().get(0).getAsString();
					x.zh = l.getAsJsonArray().get(1).getAsString();
					x.maxSecond = 3 + x.en.split("\\s+").length / 2;
					x.sound = Media.store(Media.wav(x.en, line % 2 == 1 ? 330 : 262));
					chapter.lines.add(x);
				}
				scene.chapters.add(chapter);
				Practice.chapters.put(chapter.id, chapter);
			}
			Practice.scenes.add(scene);
		}
		synchronized (StandIns.class) {
			List<Users.User> seeded = new ArrayList<Users.User>();
			for (JsonElement u : data.getAsJsonArray("users")) {
				JsonObject o = u.getAsJsonObject();
				Users.User user = Users.add(o.get("nick").getAsString(), o.get("sex").getAsInt());
				user.type = o.get("type").getAsInt();
				seeded.add(user);
			}
			for (JsonElement p : data.getAsJsonArray("posts")) {
				JsonObject o = p.getAsJsonObject();
				Feed.Post post = Feed.add(seeded.get(o.get("user").getAsInt()), 0, o.get("content").getAsString());
				post.weiboType = o.get("weibotype").getAsInt();
				post.created = post.order = StandIns.now() - o.get("days").getAsInt() * day;
			}
		}
		Map<String, Object> v = version();
		updateUrl = Media.store(("stand-in update " + v.get("VerName")).getBytes(StandardCharsets.UTF_8));
	}

	/** {VerName, VerCode, Description, Result}: the latest version and the Result an older client gets. */
	static Map<String, Object> version() {
		return StandIns.GSON.fromJson(data.get("version"), Map.class);
	}

	/** A plain picture of one colour (RRGGBB) for a scene. */
	static byte[] png(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 160, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
