// Stand-in for the game's native side of CBGameJniCallback.nativePayCallback (a JNI library that
// the game links): a Robolectric shadow that records and prints each call.
package host;

import com.selrarel.platform.api.CBGameJniCallback;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CBGameJniCallback.class)
public class ShadowCBGameJniCallback {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	public static void nativePayCallback(int result, String payCode) {
		String call = "nativePayCallback(" + result + ", " + payCode + ")";
		calls.add(call);
		System.out.println(call);
	}
}
