// Stand-in for the app's REST backend: app releases for the version check, and user settings.
package stub.server;

import com.zalsarel.android.mo.domain.dto.DTOVersion;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * App version check and user settings (units), in the server stand-in: the Android releases with
 * their package files, served under /files/, and each user's weight unit.
 */
public class Settings {

	/** One published Android release. */
	public static class Release {
		public final long buildNumber;
		public final String version;
		public final boolean mandatory;
		public final String notes;
		public final String downloadUrl;
		public final String releaseDate;

		Release(long buildNumber, String version, boolean mandatory, String notes, String downloadUrl) {
			this.buildNumber = buildNumber;
			this.version = version;
			this.mandatory = mandatory;
			this.notes = notes;
			this.downloadUrl = downloadUrl;
			this.releaseDate = LocalDate.now().toString();
		}
	}

	private final RestServer server;
	private final List<Release> releases = new ArrayList<>();

	Settings(RestServer server) {
		this.server = server;
		release(1, "1.0", false, "First release", "package 1.0".getBytes(StandardCharsets.UTF_8));
		server.register("checkAppVersion", call -> {
			call.requireClient();
			long build;
			try {
				build = Long.parseLong(call.text("buildNumber"));
			} catch (NumberFormatException e) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "buildNumber is not a number");
			}
			if (!"ANDROID".equals(call.text("clientType"))) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "no releases for " + call.text("clientType"));
			}
			return check(build);
		});
		server.register("updateUserConfig", call -> {
			Accounts.Account a = call.user();
			String unit = call.text("configUnit");
			if (!GlobalSettings.ConfigUnit.METRIC.name().equals(unit)
					&& !GlobalSettings.ConfigUnit.IMPERIAL.name().equals(unit)) {
				throw new ApiError(ErrorCode.INVALID_CONFIGURATION_VALUE, "not a weight unit: " + unit);
			}
			a.profile.setConfigUnit(GlobalSettings.ConfigUnit.valueOf(unit));
			return a.profile;
		});
	}

	/** Publishes a release whose package file the server then serves. */
	public Release release(long buildNumber, String version, boolean mandatory, String notes, byte[] apk) {
		String name = "mo-" + version + ".apk";
		server.files.put(name, apk);
		Release r = new Release(buildNumber, version, mandatory, notes, server.fileUrl(name));
		releases.add(r);
		return r;
	}

	/**
	 * The latest release for a client of that build: new when its build is higher, mandatory when
	 * any release the client lacks is mandatory.
	 */
	private DTOVersion check(long clientBuild) {
		Release latest = null;
		boolean mandatory = false;
		for (Release r : releases) {
			if (latest == null || r.buildNumber > latest.buildNumber) {
				latest = r;
			}
			mandatory |= r.mandatory && r.buildNumber > clientBuild;
		}
		DTOVersion v = new DTOVersion();
		v.version = latest.version;
		v.content = latest.notes;
		v.downloadUrl = latest.downloadUrl;
		v.releaseDate = latest.releaseDate;
		v.hasNewVersion = latest.buildNumber > clientBuild;
		v.mandatory = mandatory;
		return v;
	}
}
