/*
 * Holds one app's build and naming settings, with defaults for version, build number, minimum SDK
 * and storage location set in the constructor, and derives names and text from them. Text flows
 * through expandPlaceholders, which replaces each %name% token with the value from the overridable
 * resolvePlaceholder; getAboutTemplate sends the about template through that path. getApkFileName
 * builds a package file name from the base name or qualifyName, then adds the version and ABI.
 * Pages live in a list, and findPage remembers its matches in pageCache, which only clearCache
 * empties.
 */
package org.renvaren.app.lib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.data.AnalyticsSettings;
import org.renvaren.app.lib.common.data.BuildSettings;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.NamedValues;
import org.renvaren.app.lib.common.data.Options;
import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.common.data.StorageLocation;
import org.renvaren.app.lib.common.data.UiSettings;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Build and naming settings for one app; subclasses supply the app context that resources
 * and features are looked up through.
 */
public abstract class AppConfig {
	private String appName = "";
	private String projectName = "";
	/**
	 * The constructor sets this and ipaVersionName to "1.0", so they start non-null unlike a plain
	 * field default.
	 */
	private String versionName;
	private String projectDescription = "";
	private String projectGroup = "";
	private String apkBaseName = "";
	private int ipaBuildNumber;
	private String ipaVersionName;
	private boolean apkVersionAppended;
	private boolean ipaVersionAppended;
	private boolean legacyMode = false;
	private int minSdk;
	private String ipaBaseName = "";
	private boolean debug = false;
	private NamedValues appNames = new NamedValues();
	private AnalyticsSettings aboutSettings = new AnalyticsSettings(); 
	private BuildSettings buildSettings = new BuildSettings();
	private UiSettings resigningSettings = new UiSettings();
	private StorageLocation storageLocation;
	private boolean compressed = true;
	private List<ProjectInfo> pages = new ArrayList<>();
	/**
	 * Keyed by the exact string passed to findPage, not the normalized one, and filled only on a
	 * match, so a missing page is searched for again on every call.
	 */
	private Map<String,ProjectInfo> pageCache = new HashMap<>();
	/**
	 * Stays null until getPublishingSettings first creates it.
	 */
	private Options publishingSettings = null;
	private int versionCode = 1;
	/**
	 * Only "armeabi-v7a" is shortened, to "arm"; every other ABI passes through unchanged.
	 * getApkFileName calls it only with a non-empty value.
	 */
	private String normalizeAbi(String abi) {
		return abi.equals("armeabi-v7a") ? "arm": abi ;
	}
	/**
	 * Looks the project's category up among the audio sources of the app context the subclass
	 * supplies.
	 */
	public Entry resolveResource(ProjectInfo project)
	{
		// A null project gives null without touching the app context.
		return project != null ? getAppContext().getAudioSources().findEntry(project.getCategory()) : null;
	}
	public abstract AppContext getAppContext();
	/**
	 * Defaults: version "1.0" for both platforms, build number 1, versions appended to file names,
	 * minimum SDK 9 and external storage preferred.
	 */
	public AppConfig() {
		this.setVersionName("1.0");
		this.ipaBuildNumber = 1;
		this.setIpaVersionName("1.0");
		this.apkVersionAppended = true;
		this.ipaVersionAppended = true;
		this.setMinSdk(9);
		this.storageLocation = StorageLocation.PREFER_EXTERNAL;
	}
	/**
	 * Needed once pages are renamed or replaced, since findPage would otherwise keep returning the
	 * page it cached for a key.
	 */
	protected void clearCache() {
		pageCache.clear();
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setStorageLocation(StorageLocation storageLocation) {
		this.storageLocation = storageLocation;
	}
	public void setApkVersionAppended(boolean apkVersionAppended) {
		this.apkVersionAppended = apkVersionAppended;
	}
	public String getDefaultAppName() {
		// With no app names this is "" rather than whatever getValue would return for a missing
		// key.
		return this.appNames.isEmpty() ? "" : this.appNames.getValue("default");
	}
	/**
	 * For package "org.sample.app" this gives "org.sample.app.file.provider".
	 */
	public String getFileProviderAuthority(String packageName) {
		return packageName + ".file.provider";
	}
	public void setMinSdk(int minSdk) {
		this.minSdk = minSdk;
	}
	public void setIpaVersionAppended(boolean ipaVersionAppended) {
		this.ipaVersionAppended = ipaVersionAppended;
	}
	/**
	 * Subclasses can override this hook; by default it does exactly what expandPlaceholders does.
	 */
	protected String expandTemplate(String part)
    {
        return this.expandPlaceholders(part);
    }
	public NamedValues getAppNames() {
		return appNames;
	}
	public void setIpaBuildNumber(int ipaBuildNumber) {
		this.ipaBuildNumber = ipaBuildNumber;
	}
	public void setCompressed(boolean value) {
		this.compressed = value;
	}
	public String getAppName() {
		return appName;
	}
	public String expandPlaceholders(String template)
    {
        String result = template;
        // The lazy group stops at the nearest closing %, so "%app-name% v%version-name%" yields
        // two tokens rather than one spanning both, and a lone % with no partner is left in the
        // text.
        Pattern p = Pattern.compile("%(.+?)%");
        Matcher m = p.matcher(result);
        StringBuffer sb = new StringBuffer(result.length());
        while (m.find())
        {
            String text = m.group(1);
            String replacement = this.resolvePlaceholder(text);
            // quoteReplacement stops a $ or backslash in a resolved value from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        m.appendTail(sb);
        return sb.toString();
    }
	/**
	 * Any name other than the two known ones resolves to "", so "%other%" simply vanishes from the
	 * output.
	 */
	protected String resolvePlaceholder(String name)
    {
        if (name.equals("app-name"))
            return this.getDefaultAppName();
        else if (name.equals("version-name"))
            return this.getVersionName();
        else
            return "";
    }
	public boolean hasAppName() {
		return StringUtil.isNotEmpty(appName);
	}

	public AnalyticsSettings getAboutSettings() {
		return this.aboutSettings;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	/**
	 * The template comes from the about settings, so it is re-expanded on every call and picks up
	 * later changes to the name or version.
	 */
	public String getAboutTemplate()
    {
        return this.expandTemplate(this.getAboutSettings().getTemplate());
    }
	public void setApkBaseName(String apkBaseName) {
		this.apkBaseName = apkBaseName;
	}
	/**
	 * Prefers the default app name, then appName, then "app". Only the default name is cleaned:
	 * "My App - Pro" becomes "My_App_Pro" before sanitizeFileName sees it. The tail is then
	 * appended unless getFileExtension already reports it, compared ignoring case.
	 */
	public String qualifyName(String defaultTail)
    {
        String name = this.getDefaultAppName();
        if (!StringUtil.isBlank(name))
            name = StringUtil.sanitizeFileName(name.replace(" ", "_").replace("_-_", "_"));
        else if (this.hasAppName())
            name = this.getAppName();
        else
            name = "app";
        String tail = StringUtil.getFileExtension(name);
        if (!tail.equalsIgnoreCase(defaultTail))
            name += "." + defaultTail;
        return name;
    }
	/**
	 * For base name "MyApp.apk", version "2.1" appended, abi "armeabi-v7a", the result is
	 * "MyApp-2.1-arm.apk".
	 */
	public String getApkFileName(String abi) {
		String result = this.getApkBaseName();
		// The fallback from qualifyName already ends in ".apk".
		if (StringUtil.isEmpty(result))
			result = qualifyName("apk");
		if (this.isApkVersionAppended())
			result = StringUtil.removeFileExtension(result) + "-" + this.getVersionName() + ".apk";
		// An empty abi, as getApkName passes, leaves the name without an ABI suffix.
		if (StringUtil.isNotEmpty(abi)) {
			abi = normalizeAbi(abi);
			result = StringUtil.removeFileExtension(result) + "-" + abi + ".apk";
		}
		// Guarantees an ".apk" ending when no earlier step added one, e.g. a base name with no
		// extension and no version appended.
		if(!StringUtil.getFileExtension(result).equalsIgnoreCase("apk"))
			result += ".apk";
		return result;
	}	
	public BuildSettings getBuildSettings() {
		return buildSettings;
	}
	public UiSettings getResigningSettings() {
		return resigningSettings;
	}
	public void setIpaBaseName(String ipaBaseName) {
		this.ipaBaseName = ipaBaseName;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setIpaVersionName(String ipaVersionName) {
		this.ipaVersionName = ipaVersionName;
	}
	public String getApkBaseName() {
		return apkBaseName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
	}
	public boolean isApkVersionAppended() {
		return apkVersionAppended;
	}
	public String getApkName() {
		return getApkFileName("");
	}
	public void setProjectGroup(String projectGroup) {
		this.projectGroup = projectGroup;
	}
	/**
	 * Only the local name is set. Duplicate ids are allowed, and findPage returns whichever comes
	 * first in list order.
	 */
	public ProjectInfo addPage(String id) {
		ProjectInfo page = new ProjectInfo();
		page.setLocalName(id);
		pages.add(page);
		return page;
	}
	public boolean isDebug() {
		return debug;
	}
	/**
	 * Checks the cache first, then scans pages in list order, comparing the normalized key
	 * ignoring case with each page's normalized local name and then its remote name; the first
	 * page matching either wins.
	 */
	public ProjectInfo findPage(String key)
    {
		ProjectInfo page = pageCache.get(key);
        if (page == null)
        {
        	String normalizedKey = StringUtil.normalize(key);
            for (ProjectInfo p : this.getPages())
            {
            	String name = StringUtil.normalize(p.getLocalName());
                // Empty names are skipped, so a page with no name can never match an empty key.
                if (StringUtil.isNotEmpty(name) && name.equalsIgnoreCase(normalizedKey))
                {
                    page = p;
                    break;
                }
                name = StringUtil.normalize(p.getRemoteName());
                if (StringUtil.isNotEmpty(name) && name.equalsIgnoreCase(normalizedKey))
                {
                    page = p;
                    break;
                }
            }
            if (page != null)
            	pageCache.put(key, page);
        }
        return page;
    }
	public boolean isCompressed() {
		return this.compressed;
	}
	public Options getPublishingSettings() {
		if (publishingSettings == null)
			publishingSettings = new Options();
		return publishingSettings;
	}
	/**
	 * Returns the live list, so callers' changes affect later findPage scans, though not matches
	 * already cached.
	 */
	public List<ProjectInfo> getPages() {
		return pages;
	}
	/**
	 * Reads the "show-border" preference from the app context on every call; nothing is cached
	 * here.
	 */
	public boolean isBorderShown() {
		return this.getAppContext().getPreferences().getBoolean("show-border");
	}
}
