// Stand-in for PlayerOptions of the JR camera maker's modified ijkplayer (the option set
// unnamed.RtspPlayer hands to IjkVideoView.setOptions). It keeps the options by name.
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerOptions {
	public final Map<String, Object> values = new LinkedHashMap<>();

	public static PlayerOptions create() {
		return new PlayerOptions();
	}

	public void setLong(String name, long value) {
		values.put(name, value);
	}

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public void setOption(String name, String value) {
		values.put(name, value);
	}
}
