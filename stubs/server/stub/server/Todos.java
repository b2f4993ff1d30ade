// Stand-in for the app's REST backend: messages and shared to-dos.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus.ShareStatus;
import com.zalsarel.android.mo.domain.dto.Information.MatterType;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Messages and shared to-dos, in the server stand-in: each account's to-dos, sharing them with
 * family members (a message for each invitee), their answers (the share status, and a message to
 * the owner), changes and deletions told to those sharing them, recommended to-dos chosen by the
 * user's pregnancy or baby week, and each account's messages.
 */
public class Todos {

	/** One to-do of its owner, with the share status of each user it was shared with. */
	public static class Task {
		public final String id = UUID.randomUUID().toString();
		public String ownerId;
		public String prototype;
		public String title;
		public String description;
		public long startDate;
		public long alertBefore;
		public boolean important;
		public final Map<String, ShareStatus> shares = new LinkedHashMap<>();
	}

	/** One message of an account's inbox, written by Gson as the app's Information. */
	public static class Message {
		public final String messageId = UUID.randomUUID().toString();
		public MatterType messageType;
		public String title;
		public long time = System.currentTimeMillis();
		public Entity content;
		transient String userId;
	}

	/** Recommended to-dos: id, the state they suit, their week of pregnancy or of the baby's life, title, text. */
	private static final Object[][] RECOMMENDED = {
			{ "r-nt-scan", PhysicalState.PREGNANT, 12, "NT scan", "Book the nuchal translucency scan." },
			{ "r-sugar-test", PhysicalState.PREGNANT, 24, "Sugar test", "Glucose tolerance test, fasting." },
			{ "r-pack-bag", PhysicalState.PREGNANT, 36, "Pack bag", "Pack the bag for the hospital." },
			{ "r-baby-check", PhysicalState.POSTPARTUM, 6, "Baby check", "Postnatal check of mother and baby." } };

	public final Map<String, Task> tasks = new LinkedHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final RestServer server;

	Todos(RestServer server) {
		this.server = server;
		for (Object[] r : RECOMMENDED) {
			server.files.put(r[0] + ".html", ("<html><body><h1>" + r[3] + "</h1><p>" + r[4] + "</p></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
		server.register("createTodoTask", call -> {
			String owner = call.user().userId;
			Task t = new Task();
			t.prototype = call.text("prototype");
			edit(t, call);
			return saved(add(owner, t));
		});
		server.register("updateTodoTask", call -> {
			Task t = owned(call);
			edit(t, call);
			tell(t, MatterType.TODO_MODIFIED, "changed");
			return saved(t);
		});
		server.register("deleteTodoTask", call -> {
			Task t = owned(call);
			tasks.remove(t.id);
			tell(t, MatterType.TODO_DELETED, "deleted");
			return new JsonObject();
		});
		server.register("retrieveTodoTask", call -> {
			Accounts.Account user = call.user();
			Task t = tasks.get(call.text("taskId"));
			if (t == null || !t.ownerId.equals(user.userId) && !t.shares.containsKey(user.userId)) {
				throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no such to-do");
			}
			return json(t);
		});
		server.register("retrieveTodoTaskList", call -> {
			Accounts.Account user = call.user();
			long from = number(call, "from"), to = number(call, "to");
			JsonArray list = new JsonArray();
			List<String> adopted = new ArrayList<>();
			for (Task t : tasks.values()) {
				boolean mine = t.ownerId.equals(user.userId) || t.shares.get(user.userId) == ShareStatus.ACCEPT;
				if (mine && t.startDate >= from && t.startDate <= to) {
					list.add(json(t));
				}
				if (t.ownerId.equals(user.userId) && t.prototype != null) {
					adopted.add(t.prototype);
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("todoTasks", list);
			reply.add("recommendTasks", recommended(user.profile, from, to, adopted));
			return reply;
		});
		server.register("shareContentToUsers", call -> {
			Task t = owned(call.text("contentId"), call.user());
			if (!Entity.EntityType.TODO_TASK.name().equals(call.text("contentType"))) {
				throw new ApiError(ErrorCode.CONTENT_SHARE_ERROR, "only to-dos are shared");
			}
			JsonElement ids = call.member("userIds");
			if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "no users to share with");
			}
			List<String> invitees = new ArrayList<>();
			for (JsonElement id : ids.getAsJsonArray()) {
				String userId = id.getAsString();
				if (server.accounts.byUserId(userId) == null || userId.equals(t.ownerId)
						|| !server.family.isMember(t.ownerId, userId)) {
					throw new ApiError(ErrorCode.CONTENT_SHARE_ERROR, "not a family member: " + userId);
				}
				invitees.add(userId);
			}
			for (String userId : invitees) {
				share(t, userId);
			}
			return new JsonObject();
		});
		server.register("shareVerifyShare", call -> {
			Accounts.Account user = call.user();
			Task t = tasks.get(call.text("contentId"));
			if (t == null || !Entity.EntityType.TODO_TASK.name().equals(call.text("contentType"))) {
				throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no such to-do");
			}
			if (t.shares.get(user.userId) != ShareStatus.PENDING) {
				throw new ApiError(ErrorCode.CONTENT_SHARE_ERROR, "no open invitation");
			}
			String answer = call.text("shareStatus");
			if (!ShareStatus.ACCEPT.name().equals(answer) && !ShareStatus.REJECT.name().equals(answer)) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "answer ACCEPT or REJECT");
			}
			ShareStatus status = ShareStatus.valueOf(answer);
			t.shares.put(user.userId, status);
			post(t.ownerId, status == ShareStatus.ACCEPT ? MatterType.SHARE_ACCEPT : MatterType.SHARE_REJECT,
					name(user.userId) + (status == ShareStatus.ACCEPT ? " accepted \"" : " declined \"") + t.title + "\"",
					t);
			return new JsonObject();
		});
		server.register("retrieveMessages", call -> {
			Accounts.Account user = call.user();
			long from = number(call, "from"), to = number(call, "to");
			List<Message> list = new ArrayList<>();
			for (Message m : messages) {
				if (m.userId.equals(user.userId) && m.time >= from && m.time <= to) {
					list.add(0, m);
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("data", server.gson.toJsonTree(list));
			return reply;
		});
		server.register("retrieveMessage", call -> message(call.user(), call.text("messageId")));
		server.register("deleteMessages", call -> {
			Accounts.Account user = call.user();
			JsonElement ids = call.member("messageIds");
			List<Message> gone = new ArrayList<>();
			for (JsonElement id : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
				gone.add(message(user, id.getAsString()));
			}
			if (gone.isEmpty()) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "no messages");
			}
			messages.removeAll(gone);
			return new JsonObject();
		});
	}

	/** Stores the to-do as one of ownerId's. */
	public Task add(String ownerId, Task t) {
		t.ownerId = ownerId;
		tasks.put(t.id, t);
		return t;
	}

	/** Shares the to-do with userId: an open invitation and a message for them. */
	public void share(Task t, String userId) {
		t.shares.put(userId, ShareStatus.PENDING);
		post(userId, MatterType.SHARE_PENDING, name(t.ownerId) + " invites you to \"" + t.title + "\"", t);
	}

	/** Puts a message into the inbox of userId: a system notice has no content. */
	public Message post(String userId, MatterType type, String title, Task about) {
		Message m = new Message();
		m.userId = userId;
		m.messageType = type;
		m.title = title;
		m.content = about == null ? null : new Entity(Entity.EntityType.TODO_TASK, about.id);
		messages.add(m);
		return m;
	}

	/** The messages of one account, oldest first. */
	public List<Message> messagesOf(String userId) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages) {
			if (m.userId.equals(userId)) {
				list.add(m);
			}
		}
		return list;
	}

	private Message message(Accounts.Account user, String messageId) throws ApiError {
		for (Message m : messages) {
			if (m.messageId.equals(messageId) && m.userId.equals(user.userId)) {
				return m;
			}
		}
		throw new ApiError(ErrorCode.MESSAGE_NOT_EXIST, "no such message");
	}

	private Task owned(Call call) throws ApiError {
		return owned(call.text("taskId"), call.user());
	}

	private Task owned(String taskId, Accounts.Account user) throws ApiError {
		Task t = taskId == null ? null : tasks.get(taskId);
		if (t == null) {
			throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no such to-do");
		}
		if (!t.ownerId.equals(user.userId)) {
			throw new ApiError(ErrorCode.UNAUTHORIZED_ERROR, "not the owner of the to-do");
		}
		return t;
	}

	private static void edit(Task t, Call call) throws ApiError {
		String title = call.text("title");
		if (title == null || title.trim().isEmpty() || number(call, "startDate") <= 0) {
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "a to-do needs a title and a time");
		}
		t.title = title;
		t.description = call.text("description");
		t.startDate = number(call, "startDate");
		t.alertBefore = number(call, "alertBefore");
		t.important = Boolean.parseBoolean(call.text("important"));
	}

	/** Tells everyone who has not declined the to-do of its change. */
	private void tell(Task t, MatterType type, String what) {
		for (Map.Entry<String, ShareStatus> e : t.shares.entrySet()) {
			if (e.getValue() != ShareStatus.REJECT) {
				post(e.getKey(), type, name(t.ownerId) + " " + what + " \"" + t.title + "\"", t);
			}
		}
	}

	private String name(String userId) {
		Accounts.Account a = server.accounts.byUserId(userId);
		String full = a.profile.getFullName();
		return full != null ? full : a.mobile != null ? a.mobile : a.email;
	}

	private static long number(Call call, String name) throws ApiError {
		try {
			return Long.parseLong(call.text(name));
		} catch (NumberFormatException e) {
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "bad " + name);
		}
	}

	private static JsonObject saved(Task t) {
		JsonObject reply = new JsonObject();
		reply.addProperty("taskId", t.id);
		return reply;
	}

	private JsonObject json(Task t) {
		JsonObject task = new JsonObject();
		task.addProperty("id", t.id);
		task.addProperty("prototype", t.prototype);
		task.add("owner", server.gson.toJsonTree(new Entity(Entity.EntityType.USER, t.ownerId)));
		task.addProperty("title", t.title);
		task.addProperty("description", t.description);
		task.addProperty("startDate", t.startDate);
		task.addProperty("alertBefore", t.alertBefore);
		JsonArray shares = new JsonArray();
		for (Map.Entry<String, ShareStatus> e : t.shares.entrySet()) {
			JsonObject s = new JsonObject();
			s.addProperty("userId", e.getKey());
			s.addProperty("shareStatus", e.getValue().name());
			shares.add(s);
		}
		JsonObject dto = new JsonObject();
		dto.addProperty("id", t.id);
		dto.add("task", task);
		dto.add("shareStatuses", shares);
		dto.addProperty("important", t.important);
		dto.addProperty("startDate", t.startDate);
		return dto;
	}

	/**
	 * The recommended to-dos whose week begins between from and to, counted from the start of the
	 * user's pregnancy (280 days before the due date) or from the baby's birth; those the user
	 * made a to-do of are left out.
	 */
	private JsonArray recommended(DTOUserProfile p, long from, long to, List<String> adopted) {
		long pregnancy = p.getEdcOfPregnantState() > 0 ? p.getEdcOfPregnantState() - TimeUnit.DAYS.toMillis(280) : 0;
		long birth = p.getBabyBirthdayOfPostpartumState();
		JsonArray list = new JsonArray();
		for (Object[] r : RECOMMENDED) {
			long base = r[1] == PhysicalState.PREGNANT ? pregnancy : birth;
			long week = base + TimeUnit.DAYS.toMillis(7L * (Integer) r[2]);
			if (base > 0 && p.getState() == r[1] && week >= from && week <= to && !adopted.contains(r[0])) {
				JsonObject o = new JsonObject();
				o.addProperty("id", (String) r[0]);
				o.addProperty("title", (String) r[3]);
				o.addProperty("description", (String) r[4]);
				o.addProperty("contentUrl", server.fileUrl(r[0] + ".html"));
				o.add("periods", server.gson.toJsonTree(new int[] { (Integer) r[2] }));
				o.addProperty("goal", ((PhysicalState) r[1]).name());
				o.addProperty("recurrenceType", "ONCE");
				list.add(o);
			}
		}
		return list;
	}
}
