/*
 * Checks HttpUtilModule's module calls against AppHarness's server with a logged-in session:
 * adding and cancelling module ids change the stored user's list, and getMyModule refills the
 * static userModuleAttris and sets FLAG_MY_MODULE to 1 when it is done.
 */
package com.telrino.utils;

import static org.junit.Assert.assertEquals;

import com.telrino.AppHarness;
import com.telrino.entity.UserModuleAttri;
import com.telrino.mainui.HTCCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilModuleTest {
	@Test
	public void addCancelAndMyModulesUseTheSession() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		HttpUtilModule.addModuleId("5");
		HttpUtilModule.cancelModuleId("1");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.SERVER.store.users.get(1).modules.equals(Arrays.asList(3, 5));
			}
		});
		// Both statics are reset first, so the wait below sees this fetch and not an earlier one.
		HttpUtilModule.userModuleAttris.clear();
		HttpUtilModule.FLAG_MY_MODULE = 0;
		HttpUtilModule.getMyModule(main);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HttpUtilModule.FLAG_MY_MODULE == 1;
			}
		});
		assertEquals(2, HttpUtilModule.userModuleAttris.size());
		UserModuleAttri music = HttpUtilModule.userModuleAttris.get(1);
		assertEquals("数码", HttpUtilModule.userModuleAttris.get(0).name);
		// Module 5, added above, comes second with a count of 1.
		assertEquals("音乐 娱乐 1 5", music.name + " " + music.categoryname + " " + music.count + " " + music.moduleid);
	}
}
