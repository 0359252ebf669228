/*
 * Serves an in-memory byte array as a new stream on each load, keyed by the given id; cleanup and
 * cancel do nothing.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayDataFetcher implements DataFetcher<InputStream> {

	public final byte[] data;
	public final String id;

	public ByteArrayDataFetcher(byte[] data, String id) {
		this.data = data;
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public InputStream loadData(Priority priority) {
		return new ByteArrayInputStream(this.data);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void cancel() {
	}

}
