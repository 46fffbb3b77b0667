/*
 * Wraps a SoftwareVersion and returns its title, version id and release date as new String
 * objects.
 */
package jp.talrelin.solomon.sdk;

final class SolomonVersion 
{
	private SoftwareVersion mVersion;
	
	SolomonVersion(SoftwareVersion value) 
	{		
		if (value != null) {
			mVersion = value;
		}
	}

	public String Name()
	{
		return new String(mVersion.title());
	}

	public String VersionId()
	{
		return new String(mVersion.versionId());
	}

	public String ReleaseDate()
	{
		return new String(mVersion.releaseDate());
	}
}
