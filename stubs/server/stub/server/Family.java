// Stand-in for the app's REST backend: family members, QR binding, timelines and moments.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.Name;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.PathType;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Family members, QR binding, member timelines and moments, in the server stand-in. An account's
 * family is itself, the members it added by hand (FAMILY_MEMBER) and the users it bound (USER).
 */
public class Family {

	/** The code ScannedFamilyMemberInfoActivity takes for "this user is bound already". */
	static final int ALREADY_BOUND = 1501;

	private final Map<String, List<DTOFamilyMember>> added = new HashMap<>();
	private final Map<String, List<String>> bound = new HashMap<>();
	private final Map<String, List<DTOUserPath>> paths = new HashMap<>();
	private final RestServer server;

	Family(RestServer server) {
		this.server = server;
		server.register("retrieveFamilyMemberBaseInformationList", call -> {
			DTOFamilyMemberInfoList list = new DTOFamilyMemberInfoList();
			list.setFamilyMemberInfoList(members(call.user().userId));
			return list;
		});
		server.register("saveFamilyMember", call -> {
			save(call.user().userId, call.body(FamilyMemberSaveRequest.class));
			return new JsonObject();
		});
		server.register("removeFamilyMember", call -> {
			Accounts.Account a = call.user();
			String id = call.text("userId");
			if (a.userId.equals(id)) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "an account can't leave its own family");
			}
			boolean user = Entity.EntityType.USER.name().equals(call.text("userType"));
			if (!(user ? bound(a.userId).remove(id) : added(a.userId).removeIf(m -> m.getEntityId().equals(id)))) {
				throw new ApiError(ErrorCode.DB_RECORD_NOT_EXIST, "no such family member");
			}
			if (!user) {
				paths.remove(id);
			}
			return new JsonObject();
		});
		server.register("retrieveUserBaseInformation", call -> {
			call.user();
			return account(call.text("userId")).profile.copyToFamilyMember();
		});
		server.register("bindUser", call -> {
			Accounts.Account a = call.user();
			Accounts.Account target = account(call.text("targetUserId"));
			if (target == a) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "can't bind oneself");
			}
			if (bound(a.userId).contains(target.userId)) {
				throw new ApiError(ALREADY_BOUND, "user bound already");
			}
			bound(a.userId).add(target.userId);
			return target.profile.copyToFamilyMember();
		});
		server.register("retrieveUserPathList", call -> {
			String id = familyId(call.user(), call.text("userId"));
			long from = Long.parseLong(call.text("from"));
			long to = Long.parseLong(call.text("to"));
			DTOUserPathResponse reply = new DTOUserPathResponse();
			reply.setData(new ArrayList<>());
			for (DTOUserPath p : paths.getOrDefault(id, new ArrayList<>())) {
				if (p.getTime() >= from && p.getTime() <= to) {
					reply.getData().add(0, p);
				}
			}
			return reply;
		});
		server.register("addMoment", call -> {
			Accounts.Account a = call.user();
			JsonObject moment = call.member("moment").getAsJsonObject();
			String author = familyId(a, moment.getAsJsonObject("author").get("id").getAsString());
			String content = moment.has("content") ? moment.get("content").getAsString() : "";
			ArrayList<String> images = new ArrayList<>();
			if (moment.has("images")) {
				for (JsonElement e : moment.getAsJsonArray("images")) {
					String url = e.getAsString();
					if (!url.startsWith(server.fileUrl("")) || !server.files.containsKey(url.substring(server.fileUrl("").length()))) {
						throw new ApiError(ErrorCode.INVALID_PARAMETER, "image not uploaded: " + url);
					}
					images.add(url);
				}
			}
			if (content.trim().isEmpty() && images.isEmpty()) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "empty moment");
			}
			DTOUserPath p = addPath(author, PathType.MOMENT, moment.get("time").getAsLong());
			p.setTitle(content);
			p.setImages(images);
			return moment;
		});
	}

	/**
	 * The account's family as the app lists it: itself first, then hand-added members, then bound
	 * users; each with the weight (grams) and time of its latest weighing on its timeline.
	 */
	public List<DTOFamilyMember> members(String userId) {
		List<DTOFamilyMember> list = new ArrayList<>();
		list.add(server.accounts.byUserId(userId).profile.copyToFamilyMember());
		list.addAll(added(userId));
		for (String id : bound(userId)) {
			list.add(server.accounts.byUserId(id).profile.copyToFamilyMember());
		}
		for (DTOFamilyMember m : list) {
			for (DTOUserPath p : paths.getOrDefault(m.getEntityId(), new ArrayList<>())) {
				if (p.getUserPathType() == PathType.WEIGHT) {
					m.setWeight(p.getWeight());
					m.setMeasureTime(p.getTime());
				}
			}
		}
		return list;
	}

	/** The member of the account's family with that entity id, else a refusal. */
	public DTOFamilyMember member(Accounts.Account a, String entityId) throws ApiError {
		for (DTOFamilyMember m : members(a.userId)) {
			if (m.getEntityId().equals(entityId)) {
				return m;
			}
		}
		throw new ApiError(ErrorCode.INVALID_PARAMETER, "not of this family: " + entityId);
	}

	/** Whether the entity id (user or hand-added member) belongs to the account's family. */
	public boolean isMember(String userId, String entityId) {
		for (DTOFamilyMember m : members(userId)) {
			if (m.getEntityId().equals(entityId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds an entry to a member's timeline (a weighing with its weight in grams, a document by its
	 * id, a moment); the caller fills in its fields.
	 */
	public DTOUserPath addPath(String entityId, PathType type, long time) {
		DTOUserPath p = new DTOUserPathResponse().new DTOUserPath();
		p.setId(UUID.randomUUID().toString());
		p.setUserPathType(type);
		p.setTime(time);
		List<DTOUserPath> list = paths.computeIfAbsent(entityId, k -> new ArrayList<>());
		int i = list.size();
		while (i > 0 && list.get(i - 1).getTime() > time) {
			i--;
		}
		list.add(i, p);
		return p;
	}

	/** Adds (no familyMemberId) or updates a member of the account's family, as saveFamilyMember does. */
	public DTOFamilyMember addMember(String userId, FamilyMemberSaveRequest r) {
		try {
			return save(userId, r);
		} catch (ApiError e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private DTOFamilyMember save(String userId, FamilyMemberSaveRequest r) throws ApiError {
		if (!TextUtil.isValidate(r.getFullName()) || r.getGender() == null || r.getHeight() <= 0) {
			throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "name, gender and height are required");
		}
		DTOFamilyMember m = null;
		if (r.getFamilyMemberId() == null) {
			m = new DTOFamilyMember();
			m.setEntity(new Entity(Entity.EntityType.FAMILY_MEMBER, UUID.randomUUID().toString()));
			added(userId).add(m);
		} else {
			for (DTOFamilyMember x : added(userId)) {
				if (x.getEntityId().equals(r.getFamilyMemberId())) {
					m = x;
				}
			}
			if (m == null) {
				throw new ApiError(ErrorCode.DB_RECORD_NOT_EXIST, "no such family member");
			}
		}
		m.setName(new Name(r.getFullName(), null, null, null));
		m.setProfilePicture(r.getProfilePicture());
		m.setGender(r.getGender());
		m.setRole(r.getRole());
		m.setHeight(r.getHeight());
		m.setBirthday(r.getBirthday());
		m.setRace(r.getRace());
		m.setInitialWeight(r.getInitialWeight());
		m.setEdc(r.getEdc());
		m.setState(r.isPregnantState() ? DTOUserProfile.PhysicalState.PREGNANT : DTOUserProfile.PhysicalState.NORMAL);
		return m;
	}

	/** The id itself when it is the account or one of its family, else a refusal. */
	private String familyId(Accounts.Account a, String id) throws ApiError {
		if (!isMember(a.userId, id)) {
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "not of this family: " + id);
		}
		return id;
	}

	private Accounts.Account account(String userId) throws ApiError {
		Accounts.Account a = server.accounts.byUserId(userId);
		if (a == null) {
			throw new ApiError(ErrorCode.USER_NOT_EXIST, "no such user");
		}
		return a;
	}

	private List<DTOFamilyMember> added(String userId) {
		return added.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	private List<String> bound(String userId) {
		return bound.computeIfAbsent(userId, k -> new ArrayList<>());
	}
}
