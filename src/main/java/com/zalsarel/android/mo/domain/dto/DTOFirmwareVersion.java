/*
 * Describes one firmware release with its hardware version and description. The image lives in a
 * nested FirmwareFile whose url and md5 can only be read.
 */
package com.zalsarel.android.mo.domain.dto;

/**
 * A firmware release for a hardware version, with its image file.
 */
public class DTOFirmwareVersion extends BaseObject {

	private static final long serialVersionUID = 1L;
	private String version;
	private String hwVersion;
	private String description;
	private FirmwareFile file1;

	public String getVersion() {
		return version;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public String getDescription() {
		return description;
	}

	public FirmwareFile getFile1() {
		return file1;
	}

	/**
	 * Holds where the image is fetched from and the md5 digest recorded for it.
	 */
	public static class FirmwareFile extends BaseObject {

		private static final long serialVersionUID = 1L;
		private String url;
		private String md5;

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}
	}
}
