package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Offers chat data as preformatted bundles
 */
public interface ChatDataProvider {

	/**
	 * Every lookup here returns a Bundle. The methods differ only in the key or keys they take.
	 */
	Bundle getByName(final String name);

	Bundle merge(Bundle bundle);

	Bundle getByCode(int identifier);

	Bundle getByFullKey(String keyNo, String dn, String authKey, int keyVer);

	String resolveValue(String val, String key, int identifier);

	Bundle findValue(String fAK, String dn, int keyVer);

	Bundle getSnapshot();

	String formatValue(long menuId, int ver);

	public Bundle getByIndex(int keyIndex);

	public Bundle getByPosition(int keyPosition);

	Bundle getDefaults();

	/**
	 * This is the only method taking a content Uri and returning plain strings.
	 */
	List<String> queryItems(Uri contentUri, final String keyword,
			List<String> codes, List<String> terms, final int maxCount);

	Bundle getByTimestamp(final long keyTimestamp);

	Bundle getByKeyPair(String dn1, String dn2);

	Bundle getForSession(AccountDetails ad);

	Bundle getByKey(String dn);

	Bundle getByKeys(List<String> keyNames);

	Bundle findByPair(String keyFamily, String keyNo, int keyVer);

	Bundle queryByName(final String keyName, int keyVer);

	Bundle readByName(final String keyName, int identifier);
}
