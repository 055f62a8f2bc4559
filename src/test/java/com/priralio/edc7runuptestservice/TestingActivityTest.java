package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {
	/** The result fields in the order of the ECU's results: up times, up steps, down times, down steps, then the three Five fields. */
	private static final int[] FIELDS = {
		R.id.OneUpTi, R.id.TwoUpTi, R.id.ThreeUpTi, R.id.FourUpTi,
		R.id.OneUpSt, R.id.TwoUpSt, R.id.ThreeUpSt, R.id.FourUpSt,
		R.id.OneDwnTi, R.id.TwoDwnTi, R.id.ThreeDwnTi, R.id.FourDwnTi,
		R.id.OneDwnSt, R.id.TwoDwnSt, R.id.ThreeDwnSt, R.id.FourDwnSt,
		R.id.Five1DwnTi, R.id.Five2DwnTi, R.id.Five3DwnTi };

	private TestingActivity mActivity;
	private Edc7EcuStandIn mEcu;

	/** Android starts the screen; then the host's part: it hands in its link, here the ECU stand-in. */
	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(TestingActivity.class).setup().get();
		mEcu = new Edc7EcuStandIn();
		mActivity.SetTestServiceComObj(mEcu);
	}

	/**
	 * Presses 开始测试, lets the UI thread take the worker's messages one at a time until the button comes back,
	 * and gives the message shown then, before a timer tick that was already on its way.
	 */
	private String runTest() throws InterruptedException {
		View start = mActivity.findViewById(R.id.btn_test_dll_start_test);
		start.performClick();
		// The 1 ms sleeps give the worker thread time to post; after 5000 rounds, about five
		// seconds, a worker that never finishes fails the assert below instead of hanging the
		// test.
		for (int i = 0; i < 5000 && !start.isEnabled(); i++) {
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(start.isEnabled());
		return text(R.id.view_test_dll_error_txt);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private void assertFieldsCleared() {
		for (int id : FIELDS) {
			assertEquals("--", text(id));
		}
	}

	@Test
	public void opensWithEmptyResultsAndThePrompt() {
		assertFieldsCleared();
		assertEquals("点击【开始测试】按钮。", text(R.id.view_test_dll_error_txt));
		assertTrue(mActivity.findViewById(R.id.btn_test_dll_start_test).isEnabled());
	}

	/** The screen's progress timer runs on its own thread, which must end when the screen is destroyed. */
	@Test
	public void closingTheScreenEndsItsTimer() throws Exception {
		Set<Thread> timers = new HashSet<>();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<TestingActivity> screen = Robolectric.buildActivity(TestingActivity.class).setup();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads that are new to this build and carry java.util.Timer's default "Timer-"
			// name prefix count, so the timer of setUp's screen and those of other tests are left
			// out.
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		assertEquals(1, timers.size());
		screen.destroy();
		for (Thread timer : timers) {
			timer.join(2000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void goodTestShowsTheResults() throws Exception {
		for (int i = 0; i < FIELDS.length; i++) {
			// Every field gets a distinct value, for example index 3 gets 3007, so a value shown
			// in the wrong field fails the check.
			mEcu.values[i] = 1000 * i + 7;
		}
		// 0xFFFF arrives as two 0xFF bytes and must show as 65535, not -1, so unsigned decoding is
		// covered.
		mEcu.values[18] = 65535;
		assertEquals("测试成功，请查看测试结果！", runTest());
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(String.valueOf(mEcu.values[i]), text(FIELDS[i]));
		}
	}

	@Test
	public void refusedTestSaysWhyAndTheLastSetBitWins() throws Exception {
		// 0x0A sets both 0x2 and 0x8, and its expected reason is the one for 0x8, the higher bit.
		int[] statusBits = { 0x2, 0x4, 0x8, 0x10, 0x40, 0x80, 0x0A };
		String[] reasons = { "请求测试失败，离合器状态未激活！", "请求测试失败，车速不为0！",
				"请求测试失败，刹车踏板没有释放！", "请求测试失败，加速踏板没有释放！",
				"请求测试失败，发动机不是处于怠速状态！", "请求测试失败，冷却液温度不满足条件！",
				"请求测试失败，刹车踏板没有释放！" };
		for (int i = 0; i < statusBits.length; i++) {
			mEcu.statusBits = statusBits[i];
			assertEquals(reasons[i], runTest());
			assertFieldsCleared();
		}
	}

	/** A good test runs first, so that results read before the break would show if a failure let them. */
	@Test
	public void brokenLinkSaysWhichStepFailed() throws Exception {
		mEcu.values[0] = 7;
		assertEquals("测试成功，请查看测试结果！", runTest());
		int[] silentServices = { 0x33, 0x32, 0x21 };
		String[] messages = { "请求结果失败，确认通信正常！", "终止测试失败，确认通信正常！", "请求状态位失败，确认通信正常！" };
		for (int i = 0; i < silentServices.length; i++) {
			mEcu.silentService = silentServices[i];
			mEcu.statusBits = silentServices[i] == 0x21 ? 0x2 : 0;
			assertEquals(messages[i], runTest());
			assertFieldsCleared();
		}
	}
}
