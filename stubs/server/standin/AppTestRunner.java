package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, as the app's host, set up the way the app expects its platform: android-all still
 * carries a few classes of Android's old Apache HTTP, which clash with the full httpclient 4.5 the
 * app is built against (an https request fails on them). This runner leaves org.apache.http to the
 * class path, where httpclient comes before android-all. The stand-in servers (standin.server),
 * plain Java, are also left to the class path, so that every sandbox shares their one state.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("standin.server").build();
	}
}
