// Stand-in for Android's dex loading, which the JVM under Robolectric lacks: a shadow of
// BaseDexClassLoader that loads the classes zipped in the APK at dexPath.
package host;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
	private URLClassLoader loader;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
			ClassLoader parent) throws MalformedURLException {
		// Unlike Android's, this ignores parent, optimizedDirectory and librarySearchPath, and
		// reads dexPath as a plain jar.
		loader = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() },
				BaseDexClassLoader.class.getClassLoader());
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return loader.loadClass(name);
	}
}
