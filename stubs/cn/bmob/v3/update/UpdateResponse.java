/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.update;

/** The fields of the AppVersion row that an update check found; path holds its URL. */
public class UpdateResponse {
    public int version_i;
    public String version;
    public String updateLog;
    public String path;
    public String android_url;
    public long target_size;
}
