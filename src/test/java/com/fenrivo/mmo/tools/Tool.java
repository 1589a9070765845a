package com.fenrivo.mmo.tools;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the tool named by -Dtool (AtlasExtractor or AtlasDraw, README) in a headless libGDX
 * application, which sets Gdx.files. Headless leaves Gdx.gl unset, and the atlases' textures call
 * it, so it gets a GL that does nothing. Not a test: surefire runs it only when asked for
 * (-Dtest=Tool).
 */
public class Tool {

	@Test
	public void run() throws Exception {
		Constructor<?> tool = Class.forName("com.fenrivo.mmo.tools." + System.getProperty("tool")).getConstructor();
		CountDownLatch done = new CountDownLatch(1);
		new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
						(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
				try {
					tool.newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				} finally {
					Gdx.app.exit();
					done.countDown();
				}
			}
		});
		done.await();
	}
}
