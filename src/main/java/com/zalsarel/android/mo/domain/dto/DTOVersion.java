/*
 * Public-field holder for app version details: version, whether the update is mandatory, release
 * text, download URL, release date and hasNewVersion, which toString leaves out.
 */
package com.zalsarel.android.mo.domain.dto;

public class DTOVersion {
        
	
    public String version;
	public boolean mandatory;
	public String content;
	public String downloadUrl;
	public String releaseDate;
    public boolean hasNewVersion;
    
    @Override
    public String toString() {
        return "Version [version=" + version
                + ", mandatory=" + mandatory 
                + ", content=" + content 
                + ", downloadUrl=" + downloadUrl 
                + ", releaseDate=" + releaseDate + "]";
    }
}
