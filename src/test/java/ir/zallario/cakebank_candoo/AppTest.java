package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertTrue;

import com.lannedor.cando.crash.CrashTestSupport;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the host's part that Robolectric leaves out (the stub server of
 * stubs/, background work coming back through the main looper) and a fresh crash handler after
 * each test.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Robolectric's runner, with org.apache.http taken whole from httpclient: android-all keeps a
	 * few legacy classes of it (its SSLSocketFactory among them) that httpclient's https cannot use.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	@After
	public void resetCrashHandler() {
		// Each test's Application installs a new crash handler. This drops the handler of the test
		// just run.
		CrashTestSupport.reset();
	}

	/** Starts stubs/StubServer.java once, unless something already answers on port 80. */
	protected static synchronized void startStubServer() throws Exception {
		// The server may already be running from another test or JVM, and a second server could
		// not bind port 80.
		if (answers())
			return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process server = new ProcessBuilder(java, "stubs/StubServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		// The server process is destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 200 × 100 ms, about 20 s in all.
		for (int i = 0; i < 200 && !answers(); i++)
			Thread.sleep(100);
		assertTrue("stub server answers", answers());
	}

	private static boolean answers() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/** Idles the main looper until the condition holds, as background work posts back to it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 s. Each round runs whatever was posted in the
		// meantime.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("condition reached in time", condition.getAsBoolean());
	}

	protected static void idleMainLooper(long millis) {
		// Runs the main-looper tasks due within the next millis milliseconds.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}
}
