// Stand-in for the app's REST backend: the content library (articles, recipes, series, videos).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The content library: articles, recipes, series and videos, from a data file beside it, in the server stand-in.
 * Items are served newest first; each article is a page under /files/, each cover a plain image of its type's
 * colour, each course's video the file its data names.
 */
public class Content {

	private static final Path DIR = Path.of(System.getProperty("basedir", "."), "stubs", "server");

	private final RestServer server;
	private final JsonObject data;
	private final List<JsonObject> items = new ArrayList<>();

	Content(RestServer server) {
		this.server = server;
		data = JsonParser.parseString(read("content.json")).getAsJsonObject();
		for (Map.Entry<String, JsonElement> cover : data.getAsJsonObject("covers").entrySet()) {
			server.files.put(cover(cover.getKey()), png(Color.decode(cover.getValue().getAsString())));
		}
		for (JsonElement e : data.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			items.add(item);
			if (item.has("text")) {
				server.files.put(page(item), ("<html><body><h1>" + text(item, "title") + "</h1><p>"
						+ text(item, "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
			if (item.has("video")) {
				server.files.computeIfAbsent(text(item, "video"), name -> {
					try {
						return Files.readAllBytes(DIR.resolve(name));
					} catch (IOException x) {
						throw new UncheckedIOException(x);
					}
				});
			}
		}
		items.sort(Comparator.comparingLong(Content::time).reversed());

		server.register("retrieveContentHomepageData", call -> {
			call.user();
			JsonArray topics = new JsonArray();
			for (JsonElement s : data.getAsJsonArray("series")) {
				JsonObject serie = s.getAsJsonObject();
				JsonObject topic = new JsonObject();
				for (String field : new String[] { "id", "name", "description" }) {
					topic.add(field, serie.get(field));
				}
				topic.addProperty("coverImage", server.fileUrl(cover("SERIES")));
				topic.addProperty("coverImage2", server.fileUrl(cover("SERIES")));
				topics.add(topic);
			}
			JsonObject reply = new JsonObject();
			reply.add("topics", topics);
			reply.add("hotItems", select(i -> i.has("hot"), 0, Integer.MAX_VALUE));
			reply.addProperty("hasCourse", items.stream().anyMatch(i -> text(i, "type").equals("COURSE")));
			return reply;
		});
		server.register("retrieveContentSummary", call -> {
			call.user();
			String type = type(call);
			JsonObject reply = new JsonObject();
			reply.addProperty("contentType", type);
			reply.add("categories", categories(type));
			reply.add(type.equals("COURSE") ? "courseItems" : "items", select(ofType(type, null), 0, 10));
			return reply;
		});
		server.register("retrievePagingContents", call -> {
			call.user();
			String type = type(call);
			String category = call.text("categoryId");
			int page = (int) number(call, "page");
			int limit = (int) number(call, "limit");
			boolean known = category == null;
			for (JsonElement c : categories(type)) {
				known |= text(c.getAsJsonObject(), "id").equals(category);
			}
			if (!known) {
				throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no category " + category);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("contentType", type);
			reply.addProperty("categoryId", category);
			reply.add("items", select(ofType(type, category), (page - 1) * limit, limit));
			return reply;
		});
		server.register("retrieveContentSeriesItems", call -> {
			call.user();
			for (JsonElement s : data.getAsJsonArray("series")) {
				if (text(s.getAsJsonObject(), "id").equals(call.text("seriesId"))) {
					JsonArray reply = new JsonArray();
					for (JsonElement id : s.getAsJsonObject().getAsJsonArray("items")) {
						reply.add(item(byId(id.getAsString())));
					}
					return reply;
				}
			}
			throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no series " + call.text("seriesId"));
		});
		server.register("retrieveContentDetail", call -> {
			call.user();
			Entity content = server.gson.fromJson(call.member("content"), Entity.class);
			JsonObject item = content == null || content.getType() != Entity.EntityType.DOCUMENT ? null
					: byId(content.getId());
			if (item == null || !item.has("text")) {
				throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no document");
			}
			JsonObject detail = new JsonObject();
			detail.addProperty("url", server.fileUrl(page(item)));
			detail.add("title", item.get("title"));
			detail.addProperty("coverImage", server.fileUrl(cover(text(item, "type"))));
			JsonObject reply = new JsonObject();
			reply.add("content", detail);
			return reply;
		});
		server.register("retrievePagingRecommendContents", call -> {
			call.user();
			String type = call.text("type");
			long before = number(call, "time");
			return select(i -> i.has("date") && time(i) < before && (type == null || type.equals(text(i, "type"))),
					0, (int) number(call, "limit"));
		});
	}

	private JsonArray categories(String type) {
		JsonArray categories = data.getAsJsonObject("categories").getAsJsonArray(type);
		return categories == null ? new JsonArray() : categories;
	}

	private static String read(String name) {
		try {
			return Files.readString(DIR.resolve(name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 36);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String text(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : null;
	}

	private static String cover(String type) {
		return "cover-" + type.toLowerCase() + ".png";
	}

	private static String page(JsonObject item) {
		return "doc-" + text(item, "id") + ".html";
	}

	private static long time(JsonObject item) {
		return item.has("date") ? LocalDateTime.parse(text(item, "date")).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli() : 0;
	}

	private static Predicate<JsonObject> ofType(String type, String category) {
		return i -> type.equals(text(i, "type")) && (category == null || category.equals(text(i, "category")));
	}

	private static String type(Call call) throws ApiError {
		try {
			return ContentType.valueOf(call.text("contentType")).name();
		} catch (RuntimeException e) {
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "contentType");
		}
	}

	private static long number(Call call, String name) throws ApiError {
		try {
			long n = Long.parseLong(call.text(name));
			if (n > 0) {
				return n;
			}
		} catch (RuntimeException e) {
			// refused below
		}
		throw new ApiError(ErrorCode.INVALID_PARAMETER, name);
	}

	private JsonObject byId(String id) {
		return items.stream().filter(i -> text(i, "id").equals(id)).findFirst().orElse(null);
	}

	/** The items that pass, newest first, from index from on, at most limit of them, as the app reads them. */
	private JsonArray select(Predicate<JsonObject> filter, int from, int limit) {
		JsonArray out = new JsonArray();
		items.stream().filter(filter).skip(from).limit(limit).forEach(i -> out.add(item(i)));
		return out;
	}

	private JsonObject item(JsonObject i) {
		JsonObject item = new JsonObject();
		for (String field : new String[] { "id", "type", "title", "subtitle" }) {
			item.add(field, i.get(field));
		}
		item.addProperty("coverImage", server.fileUrl(cover(text(i, "type"))));
		if (i.has("video")) {
			item.addProperty("video", server.fileUrl(text(i, "video")));
		}
		if (i.has("date")) {
			item.addProperty("time", time(i));
		}
		return item;
	}
}
