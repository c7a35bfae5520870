/*
 * Adjusts Robolectric's per-method class-loader setup. It keeps the default configuration and
 * excludes two packages from sandbox loading, so every sandbox uses the same loaded classes and
 * therefore shares their statics, such as the running local server.
 */
package com.lorvalio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandboxes share one server replacement: the localserver package (and
 * fastjson, which it uses) is loaded once by the JVM's own class loader, not once per sandbox.
 */
public class LorvalioTestRunner extends RobolectricTestRunner {

	public LorvalioTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starting from super's configuration keeps the usual Android instrumentation; only the
		// two exclusions are added.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("localserver")
				.doNotAcquirePackage("com.alibaba.fastjson")
				.build();
	}
}
